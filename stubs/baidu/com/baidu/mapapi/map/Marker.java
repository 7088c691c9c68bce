// Stand-in for the Baidu map renderer: a plain map view written from this app's calls.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final BaiduMap map;
	final MarkerOptions options;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.markers.remove(this);
		map.changed();
	}

	public void setPosition(LatLng position) {
		options.position = position;
		map.changed();
	}

	public Bundle getExtraInfo() {
		return options.extraInfo;
	}
}
