// Stand-in for the Baidu map renderer: a plain map view written from this app's calls.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker icon: a ready bitmap, or a drawable resource decoded when the map first shows it. */
public class BitmapDescriptor {
	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	Bitmap getBitmap(Resources res) {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(res, resId);
		}
		return bitmap;
	}
}
