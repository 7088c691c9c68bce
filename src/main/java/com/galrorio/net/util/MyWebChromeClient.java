package com.galrorio.net.util;

import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Shows JavaScript alerts as short toasts and writes page console output to the debug log.
 */
public class MyWebChromeClient extends WebChromeClient {
	private Context ctx;

	public MyWebChromeClient(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result)
	// Android完美支持javascript的alert()使用
	{
		// Returning true tells WebView the alert is handled, so it shows no dialog of its own; the
		// result is confirmed so the page's script goes on.
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
		result.confirm();
		return true;
	};

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		Log.d("test", cm.message() + " -- From line " + cm.lineNumber()
				+ " of " + cm.sourceId());
		return true;
	}
}
