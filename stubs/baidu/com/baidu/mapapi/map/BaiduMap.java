// Stand-in for the Baidu map renderer: a plain map view written from this app's calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** The map's markers, centre and zoom, and its listeners; MapView draws it. */
public class BaiduMap {
	final List<Marker> markers = new ArrayList<Marker>();
	MapStatus status = new MapStatus.Builder().build();
	private final MapView view;
	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedCallback mapLoadedCallback;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** Only markers exist here, so the overlay is always a Marker. */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker(this, (MarkerOptions) options);
		markers.add(marker);
		changed();
		return marker;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.requestLayout();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
	}

	void changed() {
		view.refresh();
	}

	void markerClicked(Marker marker) {
		if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
	}

	void loaded() {
		if (mapLoadedCallback != null) mapLoadedCallback.onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}
}
