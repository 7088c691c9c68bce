// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

	private BitmapCommonUtils() {
	}

	/** The display size in pixels. */
	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}
}
