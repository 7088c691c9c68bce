/*
 * Holds app-wide keys, storage paths and server URLs as static fields. The URL fields start from
 * empty host and port strings. They become usable only after reGenConstants loads the file server
 * address from saved preferences and the rest from /config.properties on the classpath. It then
 * calls reBuildConstants to recompose every derived URL. Anything that later changes a host, port
 * or context field must call reBuildConstants again, because the derived strings were built from
 * the old values and do not follow edits.
 */
package com.galrorio.net.util;

import android.os.Environment;

import com.galrorio.net.GalrorioApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Constants {

	public static final String DESKEY = "CHANGEME";

	public static String SHA_KEY = "galrorio_lyghbj_app";
	public static String USER_KEY = "galrorio_lyghbj_user_json";
	
	public static String APP_ROOT_FOLDER_NAME = "galrorio_lyghbj";
	/**
	 * Computed once at class load from the external storage directory. Each ends with a slash, so
	 * file names can be appended directly.
	 */
	public static String APP_SOUND_PATH = Environment.getExternalStorageDirectory() + "/" + APP_ROOT_FOLDER_NAME + "/sounds/";
	public static String APP_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/" + APP_ROOT_FOLDER_NAME + "/images/";
	public static String APP_VIDEO_PATH = Environment.getExternalStorageDirectory() + "/" + APP_ROOT_FOLDER_NAME + "/videos/";
	
	public static String RANDOM_CODE = "random_code";

	public static String SERVER_IP = "";
	public static String SERVER_IP2 = "";
	public static String SERVER_PORT = "";
	public static String SERVER_CTX_NAME = "";
	/**
	 * Static initializers run in textual order, so these concatenations see the field values
	 * declared above them, not later assignments.
	 */
	public static String SERVER_CTX_PATH = "http://"+ SERVER_IP + ":" + SERVER_PORT + "/"+ SERVER_CTX_NAME +"/";
	public static String BASE_URL = SERVER_CTX_PATH + "accept.do?";
	public static String UPLOAD_URL = SERVER_CTX_PATH + "uploadAction.do";
	/**
	 * The initial form omits SERVER_CTX_NAME, while reBuildConstants inserts it before MAPI/, so
	 * the value differs before and after a rebuild.
	 */
	public static String BASE_URL_MVC_GETDATA = "http://"+ SERVER_IP + ":" + SERVER_PORT + "/MAPI/";
	
	public static boolean IS_DEBUG = false;

	public static final String IS_CONNECT = "is_connect";

	public static final String DATABASE_NAME = "galrorio_lyghbj.db";
	
	public static String FILE_SERVER_IP = "";
	public static String FILE_SERVER_PORT = "";
	public static String FILE_SERVER_CTX_NAME = "";
	public static String FILE_SERVER_CTX_PATH = "http://"+ FILE_SERVER_IP + ":" + FILE_SERVER_PORT + "/"+FILE_SERVER_CTX_NAME+"/";
	public static String FILE_UPLOAD_URL = FILE_SERVER_CTX_PATH + "imAction!uploadPic.action";
	public static String FILE_IMG_LOAD_URL = FILE_SERVER_CTX_PATH + "upload/images/";
	public static String FILE_WAV_LOAD_URL = FILE_SERVER_CTX_PATH + "upload/waves/";
	public static String FILE_VIDEO_LOAD_URL = FILE_SERVER_CTX_PATH + "upload/videos/";
	
	public static final String BROADCAST_BAIDU_LOCATE_SUCCESS = "broadcast.baidu.locate.success";
	
	public static final String BROADCAST_REFRESH_DATA_SUCCESS = "broadcast.refresh.data.success";
	
	public static final String BROADCAST_SEND_MSG_ERROR = "com.net.galrorio.chat.message.send.error";
	
	public static final int BAIDUMAP_ZOOM2KM = 13; 
	
	public static void reGenConstants() {
		// Saved preference values take priority: the config file fills the file server host and
		// port only when the stored ip reads back as empty.
		FILE_SERVER_IP = Util.readFromSHA(GalrorioApplication.instance, "fileServerIp", "");
		FILE_SERVER_PORT = Util.readFromSHA(GalrorioApplication.instance, "fileServerPort", "");
		
		InputStream is = Constants.class.getResourceAsStream("/config.properties");
		Properties config = new Properties();
		try {
			config.load(is);
			is.close();
			// A missing key makes config.get return null, and the concatenations in
			// reBuildConstants then put the text null into that part of the URL.
			SERVER_IP = (String)config.get("ip");
			SERVER_PORT = (String)config.get("port");
			SERVER_IP2 = (String)config.get("ip2");
			SERVER_CTX_NAME = (String)config.get("server_app_ctx");
			if ("".equals(FILE_SERVER_IP)) {
				FILE_SERVER_IP = (String)config.get("file_server_ip");
				FILE_SERVER_PORT = (String)config.get("file_server_port");
			}
			
			FILE_SERVER_CTX_NAME = (String)config.get("server_alarm_ctx");
			FILE_SERVER_CTX_NAME = (String)config.get("file_server_ctx");
		} catch (IOException e) {
			e.printStackTrace();
		}
		reBuildConstants();
	}
	
	public static void reBuildConstants() {
		SERVER_CTX_PATH = "http://"+ SERVER_IP + ":" + SERVER_PORT + "/"+ SERVER_CTX_NAME +"/";
		UPLOAD_URL = SERVER_CTX_PATH + "uploadAction.do";
		BASE_URL = SERVER_CTX_PATH + "accept.do?";
		BASE_URL_MVC_GETDATA = "http://"+ SERVER_IP + ":" + SERVER_PORT + "/"+ SERVER_CTX_NAME +"/MAPI/";
		
		FILE_SERVER_CTX_PATH = "http://"+ FILE_SERVER_IP + ":" + FILE_SERVER_PORT + "/"+FILE_SERVER_CTX_NAME+"/";
		FILE_UPLOAD_URL = FILE_SERVER_CTX_PATH + "imAction!uploadPic.action";
		FILE_IMG_LOAD_URL = FILE_SERVER_CTX_PATH + "upload/images/";
		FILE_WAV_LOAD_URL = FILE_SERVER_CTX_PATH + "upload/waves/";
		FILE_VIDEO_LOAD_URL = FILE_SERVER_CTX_PATH + "upload/videos/";
	}
}
