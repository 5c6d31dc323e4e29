/*
 * Checked exception for any extraction error, carrying either a message or the cause thrown by
 * file, reflection or archive code.
 */
package com.velnevik.base.tools;

public class UncompressException extends Exception {

	private static final long serialVersionUID = -4593391986895047974L;

	public UncompressException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UncompressException(String detailMessage) {
		super(detailMessage);
	}
	
	public UncompressException(Throwable throwable) {
		super(throwable);
	}
}
