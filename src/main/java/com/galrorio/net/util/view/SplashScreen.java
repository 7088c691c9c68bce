/*
 * show removes any earlier overlay, then adds a new full-size ImageView to the window's decor
 * view. removeSplashScreen detaches the image and clears the reference, so extra calls do nothing.
 * The image stays until something calls removeSplashScreen.
 */
package com.galrorio.net.util.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 启动欢迎界面：一张图片盖住整个Activity，直到removeSplashScreen
 */
public class SplashScreen {

	private Activity activity;
	private ImageView splashView;

	public SplashScreen(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param drawableRes 欢迎图片
	 * @param style 调用方传入的样式参数，此处不用
	 */
	public void show(int drawableRes, int style) {
		// Calling show twice therefore never stacks two images.
		removeSplashScreen();
		splashView = new ImageView(activity);
		splashView.setImageResource(drawableRes);
		splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashView.setBackgroundColor(Color.WHITE);
		// 拦截点击，欢迎界面下的控件不响应
		splashView.setClickable(true);
		// The decor view is the window's top view, so the image covers the whole content,
		// including any title bar.
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		decorView.addView(splashView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void removeSplashScreen() {
		if (splashView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) splashView.getParent();
		if (parent != null) {
			parent.removeView(splashView);
		}
		splashView = null;
	}
}
