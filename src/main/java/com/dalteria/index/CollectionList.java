/*
 * Declares a class with no fields, constructors or methods beyond Object's.
 */
package com.dalteria.index;

public class CollectionList {
}
