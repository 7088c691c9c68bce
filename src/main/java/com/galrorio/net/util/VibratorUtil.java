package com.galrorio.net.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	/**
	 * 震动milliseconds毫秒
	 * 
	 * @param milliseconds
	 */
	public static void vibrate(Context ctx, long milliseconds) {
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * 根据pattern震动
	 * 
	 * @param pattern
	 *            如{500,500}等待0.5秒，震动0.5秒
	 * @param isRepeat
	 *            是否重复震动
	 */
	public static void vibrate(Context ctx, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 0 loops the whole pattern, wait and vibrate alike. -1 plays the pattern once.
		vib.vibrate(pattern, isRepeat ? 0 : -1);
	}
}
