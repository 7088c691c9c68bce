// Stand-in for the Baidu map renderer: a plain map view written from this app's calls.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
