/*
 * A checked exception type with nothing beyond its serial version id.
 */
package com.app.jiaxiao;

public class MyException extends Exception {
	private static final long serialVersionUID = 1L;
}
