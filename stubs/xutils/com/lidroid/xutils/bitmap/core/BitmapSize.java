// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.bitmap.core;

/**
 * A width and height in pixels.
 */
public class BitmapSize {
	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** A new size with both sides divided by divisor, so 1080x1920 by 9 gives 120x213. */
	public BitmapSize scaleDown(int divisor) {
		return new BitmapSize(width / divisor, height / divisor);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
