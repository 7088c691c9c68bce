/*
 * Grabs one frame from a local video file with MediaMetadataRetriever and scales it to width by
 * height. An empty path, a missing file or a failed extraction gives null.
 */
package com.galrorio.net.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * 获得视频的缩略图
 */
public class VideoGetImageUtil {
	public static Bitmap createVideoThumbnail(String filePath, int width,
			int height) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(filePath);
					// A negative time lets the retriever pick a representative frame instead of
					// the frame at a given moment.
					bitmap = retriever.getFrameAtTime(-1);
				} catch (IllegalArgumentException ex) {
				} catch (RuntimeException ex) {
				} finally {
					try {
						retriever.release();
					} catch (Exception ex) {
					}
				}
				if (bitmap == null)
					return null;
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}
		return bitmap;
	}
}
