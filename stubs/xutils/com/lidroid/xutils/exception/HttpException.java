// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.exception;

/**
 * Passed to RequestCallBack.onFailure: a non-2xx status (no cause) or an I/O error (the cause).
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
