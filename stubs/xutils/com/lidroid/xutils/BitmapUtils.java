// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into views: from a memory cache, else from the files under
 * cacheDir/xBitmapCache, else by download (kept on disk), decoded within the configured max size.
 */
public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	private static final long PROGRESS_INTERVAL = 100;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File diskDir;
	private final LruCache<String, Bitmap> memoryCache;
	/** The latest cache key asked for per container, so a reused list item skips older results. Main thread only. */
	private final Map<View, String> current = new WeakHashMap<View, String>();

	private int connectTimeout = 15000;
	private int readTimeout = 15000;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private BitmapSize bitmapMaxSize;

	public BitmapUtils(Context context) {
		this.context = context;
		this.diskDir = new File(context.getCacheDir(), "xBitmapCache");
		int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		this.memoryCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void configDefaultConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void configDefaultReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/** A drawable resource id; an animation-list is started. */
	public void configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
	}

	public void configDefaultBitmapMaxSize(BitmapSize maxSize) {
		this.bitmapMaxSize = maxSize;
	}

	/**
	 * Shows uri in container. A memory hit completes at once; otherwise the loading image is shown
	 * and the load goes on in the background, reporting to callBack on the main thread.
	 */
	public <T extends View> void display(final T container, final String uri,
			final DefaultBitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig(bitmapMaxSize, bitmapConfig, loadFailedImage);
		// The same url decoded for another max size is another entry.
		final String key = uri + "@"
				+ (bitmapMaxSize == null ? "full" : bitmapMaxSize.getWidth() + "x" + bitmapMaxSize.getHeight());
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			current.remove(container); // a load still running for it is then dropped
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		current.put(container, key);
		if (container instanceof ImageView && loadingImage != 0) {
			Drawable loading = getDrawable(loadingImage);
			((ImageView) container).setImageDrawable(loading);
			if (loading instanceof Animatable) {
				((Animatable) loading).start();
			}
		}
		EXECUTOR.execute(() -> load(container, uri, key, config, callBack));
	}

	/** Empties the memory cache and the disk cache. */
	public void clearCache() {
		memoryCache.evictAll();
		clearDiskCache();
	}

	public void clearDiskCache() {
		File[] files = diskDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private <T extends View> void load(final T container, final String uri, final String key,
			final BitmapDisplayConfig config, final DefaultBitmapLoadCallBack<T> callBack) {
		Bitmap bitmap = null;
		BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
		try {
			File file = new File(diskDir, hash(uri));
			if (!file.exists()) {
				download(container, uri, key, file, config, callBack);
				from = BitmapLoadFrom.URI;
			}
			bitmap = decode(file, config);
			if (bitmap == null) {
				file.delete(); // not an image: fetch it again next time
			} else {
				memoryCache.put(key, bitmap);
			}
		} catch (Exception | OutOfMemoryError e) {
			Log.w(TAG, "load failed: " + uri, e);
		}
		final Bitmap result = bitmap;
		final BitmapLoadFrom loadFrom = from;
		handler.post(() -> {
			if (!key.equals(current.get(container))) {
				return;
			}
			current.remove(container);
			if (result != null) {
				callBack.onLoadCompleted(container, uri, result, config, loadFrom);
			} else {
				int failed = config.getLoadFailedImage();
				callBack.onLoadFailed(container, uri, failed == 0 ? null : getDrawable(failed));
			}
		});
	}

	private <T extends View> void download(final T container, final String uri, final String key, File file,
			final BitmapDisplayConfig config, final DefaultBitmapLoadCallBack<T> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			final long total = conn.getContentLengthLong();
			diskDir.mkdirs();
			File tmp = File.createTempFile("download", ".tmp", diskDir);
			try {
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
					byte[] buf = new byte[8192];
					long done = 0;
					long lastReport = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						long now = SystemClock.uptimeMillis();
						// An unknown length (-1) gets no reports: the callers divide by it.
						if (total > 0 && (done >= total || now - lastReport >= PROGRESS_INTERVAL)) {
							lastReport = now;
							final long loaded = done;
							handler.post(() -> {
								if (key.equals(current.get(container))) {
									callBack.onLoading(container, uri, config, total, loaded);
								}
							});
						}
					}
				}
				// Another load of the same url may have saved it first.
				if (!tmp.renameTo(file) && !file.exists()) {
					throw new IOException("cannot save " + file);
				}
			} finally {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes with the smallest power-of-two sample size at which both sides fit the max size; null if not an image. */
	private static Bitmap decode(File file, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		BitmapSize max = config.getBitmapMaxSize();
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
			while (ceilDiv(options.outWidth, sample) > max.getWidth()
					|| ceilDiv(options.outHeight, sample) > max.getHeight()) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private static int ceilDiv(int a, int b) {
		return (a + b - 1) / b;
	}

	@SuppressWarnings("deprecation")
	private Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	private static String hash(String uri) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
