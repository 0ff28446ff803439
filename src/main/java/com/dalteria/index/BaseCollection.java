/*
 * Three static int fields shared by all subclasses, each starting at 0.
 */
package com.dalteria.index;

public class BaseCollection {

	public static int flowFlag = 0;
	public static int controlFlag = 0;
	public static int mode = 0;
}
