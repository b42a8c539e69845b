/*
 * Checked exception of the RSA helpers, carrying a message and its cause.
 */
package com.cyvonia.bi.util.crypto;

/**
 * 加解密异常
 */
public class EncryptException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
