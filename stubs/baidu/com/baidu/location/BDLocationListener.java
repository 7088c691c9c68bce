// Stand-in for the Baidu location device: hands on Android LocationManager fixes, written from this app's calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
