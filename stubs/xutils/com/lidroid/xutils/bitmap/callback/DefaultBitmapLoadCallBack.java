// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Receives the stages of a BitmapUtils.display on the main thread. By default the bitmap, or the
 * failed drawable, is set on an ImageView container.
 */
public class DefaultBitmapLoadCallBack<T extends View> {

	/** Download progress in bytes; called only when the length is known. */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		}
	}

	/** failedDrawable is null when no failed image is configured. */
	public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(failedDrawable);
		}
	}
}
