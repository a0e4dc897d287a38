/*
 * IOException subclass carrying only the message string passed in.
 */
package com.dalvebex.md5;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String s) {
		super(s);
	}
}
