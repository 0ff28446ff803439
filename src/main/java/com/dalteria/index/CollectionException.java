/*
 * Defines a checked exception that carries only a caller-supplied message.
 */
package com.dalteria.index;

public class CollectionException extends Exception {

    public CollectionException(String errorMessage) {
        super(errorMessage);
    }
}
