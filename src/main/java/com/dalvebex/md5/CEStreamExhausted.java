/*
 * IOException subclass with no message and no members of its own.
 */
package com.dalvebex.md5;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
	public CEStreamExhausted() {
		super();
	}
}
