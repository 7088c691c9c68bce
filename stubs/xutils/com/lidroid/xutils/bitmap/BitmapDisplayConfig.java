// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * The settings one display call was made with; BitmapUtils takes a copy of its defaults per call.
 */
public class BitmapDisplayConfig {
	private final BitmapSize bitmapMaxSize;
	private final Bitmap.Config bitmapConfig;
	private final int loadFailedImage;

	/** The failed image is a drawable resource id, 0 for none; a null max size decodes in full. */
	public BitmapDisplayConfig(BitmapSize bitmapMaxSize, Bitmap.Config bitmapConfig, int loadFailedImage) {
		this.bitmapMaxSize = bitmapMaxSize;
		this.bitmapConfig = bitmapConfig;
		this.loadFailedImage = loadFailedImage;
	}

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public int getLoadFailedImage() {
		return loadFailedImage;
	}
}
