/*
 * Builds and sends Intents to pick or capture media, start activities and services, send and
 * register broadcasts, place calls and open URLs. Pick intents use ACTION_GET_CONTENT with a MIME
 * type below KitKat, and ACTION_PICK on the MediaStore external collection from KitKat on. Camera
 * capture writes to a timestamped file under Constants.APP_IMAGE_PATH and returns that file
 * through a one-element array, so the caller can read it when the result arrives. The broadcast
 * helpers differ in whether the extra goes in directly, through a Bundle, or is left out.
 */
package com.galrorio.net.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galrorio.net.GalrorioApplication;

import java.io.File;
import java.io.Serializable;

public class IntentUtil {
	public static final int MESSAGE_ACTION = 1;
	public static final int ALARM_ACTION = 2;
	public static final int ALARM_DIS_ACTION = 3;

	public static Intent createPickImageIntent() {
		final Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		return intent;
	}
	
	/**
	 * output needs at least one slot; slot 0 receives the target file, named from
	 * currentTimeMillis plus .jpg, before the intent is returned.
	 */
	public static Intent createCaptureImageIntent(File[] output) {  
        File dir = new File(Constants.APP_IMAGE_PATH);  
        // Creates the image folder tree when missing so the output file has a parent directory.
        if (!dir.exists()) dir.mkdirs();  
        File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");  
        output[0] = file;  
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)  
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
    }  
	
	public static Intent createPickVideoIntent() {
		final Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		}
		return intent;
	}
	
	public static void sendBroadCast(String actionString, String key, String value) {
		Intent intent = new Intent(actionString);
		intent.putExtra(key, value);
		// Sent from the application context, so GalrorioApplication.instance must be set, but any
		// caller can use it.
		GalrorioApplication.instance.sendBroadcast(intent);
	}
	
	public static void startActivity(Context start, Class<?> to, String key, Serializable serializable) {
		Intent i = new Intent();
		i.setClass(start, to);
		i.putExtra(key, serializable);
		start.startActivity(i);
	}
	
	public static void startService(Context start, Class<?> to, String key, Serializable serializable) {
		Intent i = new Intent();
		i.setClass(start, to);
		i.putExtra(key, serializable);
		start.startService(i);
	}
	
	public static void startService(Context start, Class<?> to) {
		Intent i = new Intent();
		i.setClass(start, to);
		start.startService(i);
	}
	
	/**
	 * 作用：打开另一个Activity，并且将一个序列化的key-value放入Intent中
	 */
	public static void startActivityForResult(Context start, Class<?> to, String key, Serializable serializable) {
		Intent i = new Intent();
		i.setClass(start, to);
		i.putExtra(key, serializable);
		start.startActivity(i);
	}
	
	/**
	 * 作用：发送广播
	 */
	public static void sendBroadCast(Context start, String action) {
		Intent intent = new Intent(action);
		
		start.sendBroadcast(intent);
	}
	
	/**
	 * The extra goes in through a Bundle, and receivers can read it with getSerializableExtra or
	 * from getExtras.
	 */
	public static void sendBroadCast(Context start, String action, String key, Serializable serializable) {
		Intent intent = new Intent(action);
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, serializable);
		intent.putExtras(bundle);
		
		start.sendBroadcast(intent);
	}
	
	/**
	 * Every action is added to one filter, so the receiver gets any of them; it must later be
	 * unregistered with the same Context.
	 */
	public static void registerBroadcastReceiver(Context start, BroadcastReceiver receiver, String... actions) {
		IntentFilter intentFilter = new IntentFilter();
		for (String action : actions) 
			intentFilter.addAction(action); // 给intentFilter添加一些action
		start.registerReceiver(receiver, intentFilter); // 注册receiver和intentFilter
	}
	
	public static void startActivity(Context start, Class<?> to) {
		Intent i = new Intent();
		i.setClass(start, to);
		start.startActivity(i);
	}
	
	public static void callPhone(Context context, String number) {
		// ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE
		// permission. The number is appended to tel: as given.
		Intent phone_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
	    context.startActivity(phone_intent);
	}
	
	public static void openUrlInBrowser(Context context, String uriPath) {
		// Uri.parse does not validate, so any string builds an intent; startActivity throws
		// ActivityNotFoundException when no app handles it.
		Uri uri = Uri.parse(uriPath); 
		Intent it = new Intent(Intent.ACTION_VIEW, uri); 
		context.startActivity(it); 
	}
}
