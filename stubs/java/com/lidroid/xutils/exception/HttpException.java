/*
 * Working replacement for xUtils 2's HttpException: a failed connection or an error status.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
