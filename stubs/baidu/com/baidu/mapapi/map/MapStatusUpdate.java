// Stand-in for the Baidu map renderer: a plain map view written from this app's calls.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
