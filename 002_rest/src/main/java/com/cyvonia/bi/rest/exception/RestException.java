/*
 * Checked exception that RestClient throws when login fails or when a request hits a wrapped I/O
 * or parsing error.
 */
package com.cyvonia.bi.rest.exception;

public class RestException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestException(String message) {
		super(message);
	}

	public RestException() {
		super();
	}

	public RestException(Throwable cause) {
		super(cause);
	}

	public RestException(String message, Throwable cause) {
		super(message, cause);
	}
}
