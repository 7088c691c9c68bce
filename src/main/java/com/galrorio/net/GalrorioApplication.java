/*
 * Keeps process-wide state in static fields: the signed-in user, a device id used in place of a
 * user name, the last location fix, the fixed station list and the nearest station. onCreate sets
 * instance and the device id, registers the locate receiver, regenerates server constants and only
 * then starts the connection check. Each locate-success broadcast makes the receiver recompute
 * every station's distance from currentLocation and choose the nearest. currentLocation must
 * therefore be set before that broadcast is sent.
 */
package com.galrorio.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.galrorio.net.main.task.CheckConnectTask;
import com.galrorio.net.main.vo.StationInfo;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.Util;
import com.galrorio.net.util.vo.Users;

import java.util.ArrayList;
import java.util.List;

public class GalrorioApplication extends Application {

	/**
	 * Assigned in onCreate, so it is null before the application object has been created.
	 */
	public static GalrorioApplication instance;

	/** 登录用户，未登录时为null */
	public static Users currentUser;

	/** 未登录时代替用户名的设备标识 */
	public static String currentUserUUID;

	/**
	 * Nothing in this class assigns it, so the sender of the locate broadcast must store the fix
	 * here first; while it is null the receiver does nothing.
	 */
	public static BDLocation currentLocation;

	/** 地图上的站点，名称与HomeActivity改名后的areaname一致 */
	public static List<StationInfo> allStations = new ArrayList<StationInfo>();

	/** 离当前位置最近的站点 */
	public static StationInfo nearStation;

	static {
		// Station 1 has no position, so the distance loop skips it and it can never become
		// nearStation.
		allStations.add(new StationInfo(1, "全市平均", null, false));
		allStations.add(new StationInfo(2, "海州区（市监测站）", new LatLng(34.596, 119.222), true));
		allStations.add(new StationInfo(3, "海州区（中蓝连海）", new LatLng(34.582, 119.176), true));
		allStations.add(new StationInfo(4, "开发区", new LatLng(34.655, 119.305), true));
		allStations.add(new StationInfo(5, "连云区", new LatLng(34.740, 119.390), true));
		allStations.add(new StationInfo(6, "灌云县", new LatLng(34.284, 119.239), true));
		allStations.add(new StationInfo(7, "灌南县", new LatLng(34.090, 119.316), true));
		allStations.add(new StationInfo(8, "东海县", new LatLng(34.542, 118.771), true));
		allStations.add(new StationInfo(9, "赣榆区", new LatLng(34.839, 119.173), true));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ANDROID_ID can be missing. The fallback is a random UUID, and nothing here stores it, so
		// it differs on every launch.
		currentUserUUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (currentUserUUID == null) {
			currentUserUUID = Util.genUUID();
		}
		registerReceiver(locateReceiver, new IntentFilter(Constants.BROADCAST_BAIDU_LOCATE_SUCCESS));
		// 读取服务器配置，再检测连接；HomeActivity收到is_connect广播后才加载数据
		Constants.reGenConstants();
		new CheckConnectTask(this).execute();
	}

	// 每次定位成功后重新计算各站点距离和最近站点
	private BroadcastReceiver locateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (currentLocation == null) {
				return;
			}
			StationInfo near = null;
			// One buffer is reused for every station; distanceBetween writes the distance in
			// metres into element 0.
			float[] results = new float[1];
			for (StationInfo station : allStations) {
				LatLng pos = station.getLatlnf();
				if (pos == null) {
					continue;
				}
				Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
						pos.latitude, pos.longitude, results);
				station.setDistance(results[0]);
				// Strict less-than keeps the earlier station on a tie. For example, if stations 2
				// and 3 are both 500 m away, station 2 stays the nearest.
				if (near == null || station.getDistance() < near.getDistance()) {
					near = station;
				}
			}
			// Assigned even when no station had a position, which leaves it null.
			nearStation = near;
		}
	};
}
