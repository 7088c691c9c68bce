// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.http;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;

/**
 * Body parameters of a request, sent as multipart/form-data in UTF-8.
 */
public class RequestParams {
	private static final ContentType TEXT = ContentType.create("text/plain", Consts.UTF_8);

	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create()
			.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Consts.UTF_8);

	public void addBodyParameter(String name, String value) {
		builder.addTextBody(name, value, TEXT);
	}

	/** The file goes as application/octet-stream under its own name. */
	public void addBodyParameter(String name, File file) {
		builder.addBinaryBody(name, file);
	}

	public HttpEntity getEntity() {
		// The body is always multipart here, even when only text parameters were added; xUtils
		// sends text-only parameters as a URL-encoded form.
		return builder.build();
	}
}
