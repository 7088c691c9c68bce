/*
 * Image-load callback for xUtils bitmap loading. When built with a context, it shows a horizontal
 * ProgressDialog while the image downloads and dismisses it on completion or failure. It then
 * shows the loaded bitmap, fading it in or not according to the shared BitmapHelp.isNeedFadeIn
 * flag.
 */
package com.galrorio.net.util.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.galrorio.net.util.BitmapHelp;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class CustomBitmapLoadCallBack extends
		DefaultBitmapLoadCallBack<ImageView> {
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);
	private Context ctx;
	private ProgressDialog pd;

	public CustomBitmapLoadCallBack(Context ctx) {
		this.ctx = ctx;
		pd = new ProgressDialog(ctx);

		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * Leaves pd null, so no dialog is shown and completion only displays the bitmap.
	 */
	public CustomBitmapLoadCallBack() {
	}

	@Override
	public void onLoading(ImageView container, String uri,
			BitmapDisplayConfig config, long total, long current) {
		if (pd != null) {

			// The first progress tick sets max and shows the dialog. For example, 300 of 1200
			// bytes reads "25%".
			if (!pd.isShowing()) {
				pd.setMax((int) total);
				pd.show();
			}
			pd.setProgress((int) current);
			String percentStr = current * 100L / total + "%";
			pd.setMessage(percentStr);
		}
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri,
			Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		if (pd != null) {
			pd.dismiss();
		}
		fadeInDisplay(container, bitmap);
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable failedDrawable) {
		if (pd != null) {
			pd.dismiss();
		}
		// The dialog is closed first; the parent callback then handles the failed drawable.
		super.onLoadFailed(container, uri, failedDrawable);
	}

	// 让图片加载完毕有个渐变的效果。
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {

		// When the flag is false, the bitmap is shown at once and the flag is set to true, so
		// later displays fade in over 500 ms from transparent until something clears the flag
		// again.
		if (BitmapHelp.isNeedFadeIn) {
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] { TRANSPARENT_DRAWABLE,
							new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		} else {
			imageView.setImageBitmap(bitmap);
			BitmapHelp.isNeedFadeIn = true;
		}
	}
}
