// Stand-in for the Baidu location device: hands on Android LocationManager fixes, written from this app's calls.
package com.baidu.location;

import android.location.Location;

/** One fix, as the device reported it. */
public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
