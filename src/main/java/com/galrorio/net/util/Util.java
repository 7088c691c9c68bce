/*
 * Static helpers for ids, SDK level, screen width, connectivity, and the app's private preferences
 * file named by Constants.SHA_KEY.
 */
package com.galrorio.net.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.UUID;

public class Util {

	/**
	 * 生成不带"-"的UUID
	 */
	public static String genUUID() {
		// Removing the four hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width of the default display in its current orientation.
		return dm.widthPixels;
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 从名为Constants.SHA_KEY的SharedPreferences中读取
	 */
	public static String readFromSHA(Context ctx, String key, String defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(Constants.SHA_KEY, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * keys与values按下标一一对应写入
	 */
	public static void writeToSHA(Context ctx, String[] keys, String[] values) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(Constants.SHA_KEY, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keys.length; i++) {
			// values must be at least as long as keys; any extra values are ignored.
			editor.putString(keys[i], values[i]);
		}
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}
}
