// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods HttpUtils.send takes; the app only posts.
 */
public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * This stub has only POST; the xUtils enum also has GET, PUT, DELETE and other methods.
		 */
		POST
	}
}
