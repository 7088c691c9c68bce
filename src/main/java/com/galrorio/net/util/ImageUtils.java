/*
 * Decodes, locates and encodes images. The two decode helpers read a file or stream at a quarter
 * of the width and height in RGB_565. getPicPathByUri resolves a picked-image Uri to a file path
 * through the content resolver, falls back to the Uri's own path, and shows a toast when neither
 * yields a file. readByteFromView renders a View offscreen with convertViewToBitmap and
 * JPEG-encodes it through readByteFromBitmap.
 */
package com.galrorio.net.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	
	/**
	 * 从文件名中获取bitmap
	 */
	public static Bitmap getBitmapFromFileName(String fileName) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(fileName);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[100 * 1024];  
    	options.inPreferredConfig = Bitmap.Config.RGB_565;   
    	options.inPurgeable = true;
    	// A sample size of 4 keeps every fourth pixel in each direction: a 4000x3000 image comes
    	// back as 1000x750, a sixteenth of the pixels.
    	options.inSampleSize = 4; 
		Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
		// Close errors are ignored; the bitmap is still returned, or null if the data could not be
		// decoded.
		try {
			fis.close();
		} catch (IOException e) {
		}
		return bm;
	}
	
	/**
	 * 从输入流中获取bitmap
	 */
	public static Bitmap getBitmapFromIs(InputStream fis) throws FileNotFoundException {
		// The caller keeps ownership of the stream; it is not closed here.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[50 * 1024];  
    	options.inPreferredConfig = Bitmap.Config.RGB_565;   
    	options.inPurgeable = true;
    	options.inSampleSize = 4; 
		Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
		return bm;
	}
	
	/**
	 * 用于从选择照片的intent中获取intent来获取图片路径
	 */
	public static String getPicPathByUri(Context ctx, Uri picUrl) {
		String imagePath = null;
		// Queried with no projection; a null cursor sends the lookup to the file-path branch
		// below.
		Cursor cursor = ctx.getContentResolver().query(picUrl, null, null, null, null);  
		if (cursor != null) {
			// No row, or no data column, counts as a missing path.
			boolean found = cursor.moveToFirst();    
			int columnIndex = cursor.getColumnIndex(Media.DATA);    
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// The literal text "null" counts as missing, the same as a real null.
			if (picturePath == null || picturePath.equals("null")) {    
			    Toast toast = Toast.makeText(ctx, "找不到图片", Toast.LENGTH_SHORT); 
			    toast.show(); 
		    } else {    
			    imagePath = picturePath;
		    }
		} else {    
			File file = new File(picUrl.getPath());   
			if (!file.exists()) {    
				Toast toast = Toast.makeText(ctx, "找不到图片", Toast.LENGTH_SHORT); 
				toast.show(); 
			} else {    
			   imagePath = file.getAbsolutePath(); 
			}     
		}
		return imagePath;
	}
	
	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED specs let the view take its preferred size, so it can be captured even if it
		// was never attached or laid out.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// Returns the view's own drawing cache, not a separate bitmap.
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}
	
	public static byte[] readByteFromBitmap(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		// JPEG at quality 50 of 100. Closing a ByteArrayOutputStream has no effect, so toByteArray
		// still works after close.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
		bos.flush();
		bos.close();
		return bos.toByteArray();
	}
	
	public static byte[] readByteFromView(View view) {
		// Stays an empty array when encoding throws, so callers get zero bytes rather than null.
		byte[] buffer = new byte[0];
		Bitmap b = ImageUtils.convertViewToBitmap(view);
		try {
			buffer = readByteFromBitmap(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
