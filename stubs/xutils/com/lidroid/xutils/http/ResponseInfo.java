// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.http;

/**
 * A successful response: result is the body.
 */
public class ResponseInfo<T> {
	/**
	 * This stub keeps only the body; the xUtils class also carries the status code, reason phrase
	 * and content length.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
