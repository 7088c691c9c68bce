/*
 * File helpers: turning an image Uri into a filesystem path, and copying a stream into a file.
 */
package com.galrorio.net.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * file:// 直接取路径，其它（MediaStore的content://）交给ImageUtils.getPicPathByUri查询
	 */
	public static String getImageAbsolutePath(Context ctx, Uri uri) {
		// getScheme is read without a null check, so uri must not be null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return ImageUtils.getPicPathByUri(ctx, uri);
	}

	/**
	 * 把流写入path（自动创建上级目录），写完关闭两端
	 */
	public static void saveToFile(InputStream in, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// If the directories cannot be created, the FileOutputStream below throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// Copies in 4 KB chunks. read returns -1 only at the end of the stream and may fill
			// less than the buffer, so only len bytes are written each time.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The caller's input stream is closed as well, so it cannot be reused after this call.
			out.close();
			in.close();
		}
	}
}
