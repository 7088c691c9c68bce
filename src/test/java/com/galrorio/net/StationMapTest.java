/*
 * Checks the map screen opened from the home screen's changeLocateLL: its markers, its indicator
 * tabs, the station popup, and the user's marker fed by device fixes. Markers are the children of
 * mapView, each tagged with a Marker. Station markers carry an AQIEntity under the extra key aqi,
 * while the user's marker carries none, and the helpers below tell them apart that way. Marker
 * images are compared pixel by pixel with a locally drawn item_map_station layout.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.activity.RealTimeMapActivity;
import com.galrorio.net.main.vo.AQIEntity;
import com.galrorio.net.main.vo.StationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Marker bitmaps are compared by their pixels, so graphics are drawn for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationMapTest extends AppTestBase {

	/** The AQI band of each station's newest reading in stubs/server/data/air.json. */
	private static final String BANDS = "海州区（市监测站）=2 海州区（中蓝连海）=1 开发区=3 连云区=2 灌云县=1 灌南县=5 东海县=2 赣榆区=4";
	/**
	 * Icons are indexed by band − 1; BANDS never names band 6.
	 */
	private static final int[] LEVEL_ICONS = {R.drawable.ic_level_1, R.drawable.ic_level_2, R.drawable.ic_level_3,
			R.drawable.ic_level_4, R.drawable.ic_level_5, R.drawable.ic_level_6};

	@Test
	public void homeOpensMapWithStationMarkersByBand() {
		RealTimeMapActivity map = openMap().get();
		List<View> markers = stationMarkers(map);
		assertEquals(8, markers.size());
		// the map has loaded and shows (34.537899, 119.156269) at zoom 10.8 in its middle
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mapView);
		// Pixels per degree at a zoom are 256 × 2^zoom / 360, times the screen density. At zoom
		// 10.8 that is 256 × 1782.9 / 360 ≈ 1267.8 px at density 1. The same scale serves
		// latitude, with y growing downwards.
		double scale = 256 * Math.pow(2, 10.8) / 360 * map.getResources().getDisplayMetrics().density;
		for (View marker : markers) {
			AQIEntity aqi = aqi(marker);
			assertMarker(marker, band(aqi), String.valueOf(aqi.getAqi()));
			LatLng at = null;
			// The last station whose name matches the marker's area name gives its position, so
			// one must match.
			for (StationInfo station : GalrorioApplication.allStations) {
				at = aqi.getAreaname().equals(station.getStationName()) ? station.getLatlnf() : at;
			}
			assertEquals(mapView.getWidth() / 2.0 + (at.longitude - 119.156269) * scale, (marker.getLeft() + marker.getRight()) / 2.0, 1);
			assertEquals(mapView.getHeight() / 2.0 - (at.latitude - 34.537899) * scale, (marker.getTop() + marker.getBottom()) / 2.0, 1);
		}
	}

	@Test
	public void indicatorTabRelabelsMarkers() {
		RealTimeMapActivity map = openMap().get();
		// The tab row is the second child of the top bar's parent, and index 6 is the CO tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) map.findViewById(R.id.topRL).getParent()).getChildAt(1);
		tabs.getChildAt(6).performClick();
		for (int i = 0; i < 7; i++) {
			ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
			// The picked tab turns blue with white text; the others stay white with grey text.
			assertEquals(i == 6 ? Color.parseColor("#5c89d0") : Color.WHITE, ((ColorDrawable) tab.getBackground()).getColor());
			assertEquals(i == 6 ? Color.WHITE : Color.parseColor("#333333"), ((TextView) tab.getChildAt(0)).getCurrentTextColor());
		}
		List<View> markers = stationMarkers(map);
		assertEquals(8, markers.size());
		for (View marker : markers) {
			// The icon still follows the AQI band; only the label changes, to the CO reading.
			assertMarker(marker, band(aqi(marker)), aqi(marker).getCo());
		}
	}

	@Test
	public void markerTapShowsStationPopupReusedAndClosedOutside() {
		RealTimeMapActivity map = openMap().get();
		marker(map, "海州区（市监测站）").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		AQIEntity aqi = aqi(marker(map, "海州区（市监测站）"));
		// Band 2 gives the background_liang picture and the 二级|良 level text.
		assertPopup(popup, R.drawable.background_liang, "AQI：" + aqi.getAqi() + "（等级：二级|良）", "周边空气质量可接受",
				"海州区（市监测站）", aqi);

		View content = popup.getContentView();
		View panel = content.findViewById(R.id.selectLay);
		// A touch 10 px inside the panel keeps the popup; one 5 px below its bottom edge closes
		// it.
		tap(content, panel.getLeft() + 10, panel.getTop() + 10);
		assertTrue(popup.isShowing());
		tap(content, panel.getLeft() + 10, panel.getBottom() + 5);
		assertFalse(popup.isShowing());

		marker(map, "开发区").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second marker tap reuses the same PopupWindow and refills it. The name shown need not
		// equal the area name: 开发区 shows 开发区监测站.
		assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(popup.isShowing());
		aqi = aqi(marker(map, "开发区"));
		assertPopup(popup, R.drawable.background_qingdu, "AQI：" + aqi.getAqi() + "（等级：三级|轻度污染）", "周边空气质量一般",
				"开发区监测站", aqi);
	}

	@Test
	public void locationFixesPlaceAndMoveUserMarkerUntilScreenLeft() {
		ActivityController<RealTimeMapActivity> controller = openMap();
		RealTimeMapActivity map = controller.get();
		LocationManager device = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The fix reaches the stub LocationClient's listener on the main looper, so idling
		// delivers it before the checks.
		shadowOf(device).simulateLocation(fix(34.60, 119.20));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(34.60, GalrorioApplication.currentLocation.getLatitude(), 1e-9);
		assertEquals(119.20, GalrorioApplication.currentLocation.getLongitude(), 1e-9);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("broadcast.baidu.locate.success", sent.get(sent.size() - 1).getAction());
		// The user's marker is the child with no aqi extra, drawn from R.drawable.point.
		View user = marker(map, null);
		Bitmap point = BitmapFactory.decodeResource(map.getResources(), R.drawable.point);
		assertTrue(point.sameAs(((BitmapDrawable) ((ImageView) user).getDrawable()).getBitmap()));
		int left = user.getLeft(), bottom = user.getBottom();

		// the next fix comes a scan span (10 s) later and moves the same marker
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Advancing the clock first clears the minimum time that updates were requested with.
		shadowOf(device).simulateLocation(fix(34.50, 119.10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(34.50, GalrorioApplication.currentLocation.getLatitude(), 1e-9);
		user = marker(map, null);
		// Moving south-west shifts the marker left and down. Nine children (eight stations and the
		// user) show the marker was moved, not added.
		assertTrue(user.getLeft() < left && user.getBottom() > bottom);
		assertEquals(9, ((ViewGroup) map.findViewById(R.id.mapView)).getChildCount());

		// Once the screen is gone, a later fix must leave currentLocation at the last one, 34.50.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		shadowOf(device).simulateLocation(fix(34.70, 119.30));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(34.50, GalrorioApplication.currentLocation.getLatitude(), 1e-9);
	}

	/** Taps 站点地图 on the loaded home screen and starts the screen it asks for. */
	private ActivityController<RealTimeMapActivity> openMap() {
		HomeActivity home = launchLoaded();
		home.findViewById(R.id.changeLocateLL).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RealTimeMapActivity.class.getName(), intent.getComponent().getClassName());
		// Idling after setup lets the work the screen posts while loading finish, including
		// placing the markers.
		ActivityController<RealTimeMapActivity> controller = Robolectric.buildActivity(RealTimeMapActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static List<View> stationMarkers(Activity map) {
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mapView);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (aqi(mapView.getChildAt(i)) != null) {
				out.add(mapView.getChildAt(i));
			}
		}
		return out;
	}

	/** The icon of the station's marker, or of the user's marker for null. */
	private static View marker(Activity map, String station) {
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mapView);
		for (int i = 0; i < mapView.getChildCount(); i++) {
			AQIEntity aqi = aqi(mapView.getChildAt(i));
			// For null, the first child without an aqi extra is taken; otherwise, the one whose
			// area name matches. No match fails the test.
			if (station == null ? aqi == null : aqi != null && station.equals(aqi.getAreaname())) {
				return mapView.getChildAt(i);
			}
		}
		throw new AssertionError("no marker for " + station);
	}

	private static AQIEntity aqi(View marker) {
		Bundle extra = ((Marker) marker.getTag()).getExtraInfo();
		return extra == null ? null : (AQIEntity) extra.getSerializable("aqi");
	}

	private static int band(AQIEntity aqi) {
		// Splits BANDS on the name followed by = and reads the digit after it. For example, 开发区=
		// leaves "3 连云区=2 …", giving 3. The name is read as a regular expression, in which the
		// full-width brackets carry no meaning.
		return BANDS.split(aqi.getAreaname() + "=")[1].charAt(0) - '0';
	}

	/** The marker shows item_map_station: the band's icon with the label, dark on bands 1-2, white above. */
	private static void assertMarker(View marker, int band, String label) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap();
		// Matching the drawing with the label, and not matching it without, proves the label
		// pixels are there.
		assertTrue(aqi(marker).getAreaname() + " shows " + label, render(marker.getContext(), band, label).sameAs(shown));
		assertFalse("the label is drawn", render(marker.getContext(), band, "").sameAs(shown));
	}

	private static Bitmap render(Context context, int band, String label) {
		View item = View.inflate(context, R.layout.item_map_station, null);
		((ImageView) item.findViewById(R.id.stationImg)).setImageResource(LEVEL_ICONS[band - 1]);
		TextView text = (TextView) item.findViewById(R.id.stationTV);
		text.setText(label);
		text.setTextColor(band <= 2 ? Color.parseColor("#333333") : Color.WHITE);
		// Unspecified specs give the layout its natural size, which becomes the bitmap size;
		// sameAs needs equal size, config and pixels.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		item.measure(unspecified, unspecified);
		item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(item.getMeasuredWidth(), item.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void assertPopup(PopupWindow popup, int image, String level, String advice, String name, AQIEntity aqi) {
		View v = popup.getContentView();
		assertEquals(image, shadowOf(((ImageView) v.findViewById(R.id.forecastImg)).getDrawable()).getCreatedFromResId());
		assertEquals(level, text(v, R.id.forecastLevelTV));
		assertTrue(text(v, R.id.suggestTV).startsWith(advice));
		assertEquals(name, text(v, R.id.stationNameTV));
		assertEquals(aqi.getDatetime(), text(v, R.id.forecastDateTV));
		assertEquals(aqi.getMainFouls(), text(v, R.id.mainFoulsTV));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Location fix(double latitude, double longitude) {
		// Both clocks are set because Android counts a Location without time and elapsed-realtime
		// stamps as incomplete.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
