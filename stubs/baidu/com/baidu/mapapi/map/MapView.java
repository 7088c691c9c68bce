// Stand-in for the Baidu map renderer: a plain map view written from this app's calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A plain background with each marker's icon as a tappable ImageView, placed by a linear
 * projection around the map centre: 256 dp per 360 degrees at zoom 0, doubling per zoom level.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private boolean loaded;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE6E2D6);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in has no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.markers.clear();
		removeAllViews();
	}

	/** One icon per placed marker; a higher zIndex is drawn above a lower one. */
	void refresh() {
		removeAllViews();
		List<Marker> sorted = new ArrayList<Marker>(map.markers);
		Collections.sort(sorted, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.options.zIndex - b.options.zIndex;
			}
		});
		for (final Marker marker : sorted) {
			if (marker.options.position == null) continue;
			ImageView icon = new ImageView(getContext());
			icon.setImageBitmap(marker.options.icon.getBitmap(getResources()));
			icon.setTag(marker);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					map.markerClicked(marker);
				}
			});
			addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left, h = bottom - top;
		MapStatus status = map.status;
		double scale = 256 * Math.pow(2, status.zoom) / 360 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarkerOptions o = ((Marker) child.getTag()).options;
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int x = (int) Math.round(w / 2.0 + (o.position.longitude - status.target.longitude) * scale - o.anchorX * cw);
			int y = (int) Math.round(h / 2.0 - (o.position.latitude - status.target.latitude) * scale - o.anchorY * ch);
			child.layout(x, y, x + cw, y + ch);
		}
		// The map counts as loaded once, after its first layout with a size.
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					map.loaded();
				}
			});
		}
	}
}
