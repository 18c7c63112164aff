/*
 * Checked exception that carries a numeric error code beside its message.
 */
package com.lorrazo.xlib.util;

/**
 * 带错误码的异常
 */
public class XException extends Exception {
	private static final long serialVersionUID = 1L;

	public int Code;

	public XException(int code, String msg) {
		super(msg);
		this.Code = code;
	}

	@Override
	public String toString() {
		// Prints the code, then the message: code 5 with message busy gives 5: busy.
		return Code + ": " + getMessage();
	}
}
