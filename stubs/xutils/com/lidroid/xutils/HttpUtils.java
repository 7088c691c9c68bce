// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends a request on a background thread and reports to the callback on the main thread. The
 * multipart body comes from httpmime and goes out through httpclient's DefaultHttpClient.
 */
public class HttpUtils {
	/** Least time between two progress reports, in ms; the last one always goes. */
	private static final long PROGRESS_INTERVAL = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Sends the params as multipart to url. onStart comes first, then onLoading as the body is
	 * written, then onSuccess with the body for a 2xx status, else onFailure.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		handler.post(callBack::onStart);
		// Nothing is returned here, so a request cannot be cancelled once sent; in xUtils, send
		// returns an HttpHandler that can cancel it.
		new Thread(() -> execute(method, url, params, callBack), "HttpUtils").start();
	}

	@SuppressWarnings("unchecked")
	private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		try {
			final HttpEntity entity = params.getEntity();
			final long total = entity.getContentLength();
			// The method argument is ignored, and every request goes out as a POST in this stub;
			// xUtils builds the request with the method it is given.
			HttpPost post = new HttpPost(url);
			post.setEntity(new HttpEntityWrapper(entity) {
				@Override
				public void writeTo(OutputStream out) throws IOException {
					entity.writeTo(counting(out, total, callBack));
				}
			});
			HttpResponse response = new DefaultHttpClient().execute(post);
			int code = response.getStatusLine().getStatusCode();
			if (code >= 200 && code < 300) {
				final ResponseInfo<T> info = new ResponseInfo<T>((T) EntityUtils.toString(response.getEntity(), "UTF-8"));
				handler.post(() -> callBack.onSuccess(info));
			} else {
				fail(callBack, new HttpException(response.getStatusLine().toString(), null));
			}
		} catch (IOException e) {
			fail(callBack, new HttpException(String.valueOf(e.getMessage()), e));
		}
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error) {
		handler.post(() -> callBack.onFailure(error, error.getMessage()));
	}

	/** Wraps the request stream so that the bytes written are reported as upload progress. */
	private OutputStream counting(OutputStream outStream, final long total, final RequestCallBack<?> callBack) {
		return new FilterOutputStream(outStream) {
			private long current;
			private long lastReport;

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				count(1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				count(len);
			}

			private void count(int n) {
				current += n;
				long now = SystemClock.uptimeMillis();
				// An unknown total (-1) gets no reports: the callers divide by it.
				if (total > 0 && (current >= total || now - lastReport >= PROGRESS_INTERVAL)) {
					lastReport = now;
					final long done = current;
					handler.post(() -> callBack.onLoading(total, done, true));
				}
			}
		};
	}
}
