/*
 * Lazily builds one shared xUtils BitmapUtils and routes image loads through it. Most display
 * methods first set the static scaleDown: 1 for full images, 9 for list thumbnails. They then call
 * init, which reapplies the default max bitmap size as the screen size scaled down by that factor,
 * so the last call's factor holds for every later load. The displayImage(Context, ...) variant
 * keeps whatever scaleDown the previous call left. clearCache uses bitmapUtils directly, so some
 * display call or getBitmapUtils must run before it.
 */
package com.galrorio.net.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.util.callback.CustomBitmapLoadCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class BitmapHelp {
	public static BitmapUtils bitmapUtils;
	public static int scaleDown = 9;
	public static boolean isNeedFadeIn = true; 
	
	/**
	 * Builds from GalrorioApplication.instance, so that must be set before the first call.
	 * Timeouts are 30*1000 = 30000 ms.
	 */
	public static BitmapUtils getBitmapUtils() {
		Context ctx = GalrorioApplication.instance;
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(ctx);
			bitmapUtils.configDefaultConnectTimeout(30*1000);
			bitmapUtils.configDefaultReadTimeout(30*1000);
			bitmapUtils.configDefaultLoadingImage(R.anim.progress_round);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_logo);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(ctx).scaleDown(scaleDown));
		}
		return bitmapUtils;
	}

	public static void init() {
		getBitmapUtils();

		Context ctx = GalrorioApplication.instance;
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(ctx).scaleDown(scaleDown));
	}
	
	public static void displayImage(ImageView imageView, String url) {
		scaleDown = 1;
		init();
		// Gated on ICE_CREAM_SANDWICH through Util.getSdkInt; older devices keep their current
		// layer type.
		if (Util.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		bitmapUtils.display(imageView, url, new CustomBitmapLoadCallBack());
	}
	
	public static void displayImageInListView(ImageView imageView, String url) {
		scaleDown = 9;
		init();
		if (Util.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		bitmapUtils.display(imageView, url, new CustomBitmapLoadCallBack());
	}
	
	/**
	 * Passes ctx into the callback and leaves scaleDown and the layer type as they were.
	 */
	public static void displayImage(Context ctx, ImageView imageView, String url) {
		init();
		
		bitmapUtils.display(imageView, url, new CustomBitmapLoadCallBack(ctx));
	}
	
	public static void clearCache() {
		bitmapUtils.clearCache();
		bitmapUtils.clearDiskCache();
	}

	public static void displayImage(ImageView imageView, String url,
			DefaultBitmapLoadCallBack<ImageView> callBack) {
		scaleDown = 1;
		init();
		if (Util.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bitmapUtils.display(imageView, url, callBack);
	}
}
