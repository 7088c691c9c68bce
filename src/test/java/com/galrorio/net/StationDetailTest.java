/*
 * Drives the station picker shown over the home screen and the readings screen that a picked row
 * opens, checking both against the data the shared test server hands out. Each test shows a
 * SelectStationPopWin and reads or taps its stationLV rows. It then builds a
 * StationRealInfoActivity from the intent the tap started, because Robolectric only records that
 * intent. The location tests write static GalrorioApplication fields that outlive a test, so the
 * @After method resets them.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.activity.StationRealInfoActivity;
import com.galrorio.net.main.view.SelectStationPopWin;
import com.galrorio.net.main.vo.StationInfo;
import com.galrorio.net.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class StationDetailTest extends AppTestBase {

	/**
	 * A location left set would make later popups name a current station and drop it from their
	 * list. Distances go back to 0 because the first test expects stations without coordinates to
	 * read 0.
	 */
	@After
	public void clearLocation() {
		GalrorioApplication.currentLocation = null;
		GalrorioApplication.nearStation = null;
		for (StationInfo s : GalrorioApplication.allStations) {
			s.setDistance(0);
		}
	}

	/**
	 * Idling runs what showing the popup posts, and assertSame makes sure Robolectric's latest
	 * popup is this one.
	 */
	private static SelectStationPopWin showPopup(HomeActivity home) {
		SelectStationPopWin pop = new SelectStationPopWin(home, null);
		pop.showAtLocation(home.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(pop, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		return pop;
	}

	/**
	 * Reads names through the adapter rather than through row views, so rows out of sight count
	 * too.
	 */
	private static List<String> listed(SelectStationPopWin pop) {
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.stationLV);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			names.add((String) lv.getItemAtPosition(i));
		}
		return names;
	}

	/** Taps the station's row as a user would and builds the screen that it asks for. */
	private static StationRealInfoActivity tap(HomeActivity home, SelectStationPopWin pop, String station) {
		// A ListView has child views only for visible rows, so setSelection scrolls the row in and
		// idling lays it out. The child index is the position minus the first visible position;
		// for example, position 7 with first visible 3 is child 4.
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.stationLV);
		int pos = listed(pop).indexOf(station);
		lv.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertEquals(station, ((TextView) row.findViewById(R.id.stationNameTV)).getText().toString());
		// The home activity's shadow records the intent this click starts instead of launching it.
		lv.performItemClick(row, pos, pos);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(StationRealInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StationRealInfoActivity.class, intent).setup().get();
	}

	private static String text(StationRealInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static float[] ys(StationRealInfoActivity a) {
		List<PointValue> points = ((LineChartView) a.findViewById(R.id.lineChart)).getLineChartData().getLines().get(0).getValues();
		float[] ys = new float[points.size()];
		for (int i = 0; i < ys.length; i++) {
			ys[i] = points.get(i).getY();
		}
		return ys;
	}

	@Test
	public void locationLabelsNearestStationAndLeavesItOutOfTheList() throws Exception {
		HomeActivity home = launchLoaded();
		SelectStationPopWin pop = showPopup(home);
		assertEquals("当前站点：", ((TextView) pop.getContentView().findViewById(R.id.currentStationTV)).getText().toString());
		assertEquals(Arrays.asList("全市平均", "海州区（市监测站）", "海州区（中蓝连海）", "开发区", "连云区", "东海县", "灌云县", "灌南县", "赣榆区"),
				listed(pop));
		pop.dismiss();

		// a fix a few hundred metres from the 连云区 station, sent as the map screen sends it
		Location fix = new Location("gps");
		fix.setLatitude(34.737);
		fix.setLongitude(119.386);
		// The stub's BDLocation constructor is package-private, so reflection builds the fix.
		GalrorioApplication.currentLocation = ReflectionHelpers.callConstructor(BDLocation.class,
				ClassParameter.from(Location.class, fix));
		// Idling lets the broadcast's receiver run before the nearest station and the distances
		// are read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.BROADCAST_BAIDU_LOCATE_SUCCESS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连云区", GalrorioApplication.nearStation.getStationName());
		for (StationInfo s : GalrorioApplication.allStations) {
			double d = s.getDistance();
			// Stations without coordinates keep 0. The nearest must be 100 to 1000 m away, and
			// every other station over 5000 m.
			if (s.getLatlnf() == null) {
				assertEquals(0, d, 0);
			} else {
				assertTrue(s.getStationName() + " " + d, s == GalrorioApplication.nearStation ? d > 100 && d < 1000 : d > 5000);
			}
		}

		pop = showPopup(home);
		assertEquals("当前站点：连云区", ((TextView) pop.getContentView().findViewById(R.id.currentStationTV)).getText().toString());
		assertEquals(Arrays.asList("全市平均", "海州区（市监测站）", "海州区（中蓝连海）", "开发区", "东海县", "灌云县", "灌南县", "赣榆区"),
				listed(pop));
	}

	@Test
	public void tappedStationOpensItsReadings() {
		HomeActivity home = launchLoaded();
		StationRealInfoActivity detail = tap(home, showPopup(home), "开发区");
		assertEquals("开发区", text(detail, R.id.topTitleTV));
		assertTrue(text(detail, R.id.updateTimeTV), text(detail, R.id.updateTimeTV).matches("今天\\d+时更新"));
		// newest reading of the server's 德源药业: PM2.5 95 ug/m3 gives AQI 125
		assertEquals("125", text(detail, R.id.indexTV));
		// 125 follows from PM2.5 95 by linear steps between 75→100 and 115→150: 100 + (95 − 75) ×
		// 50 / 40 = 125. That lies inside the 101–150 band, which is shown in #ff7e00.
		assertEquals("轻度污染", text(detail, R.id.degreeTV));
		assertEquals(Color.parseColor("#ff7e00"), ((TextView) detail.findViewById(R.id.indexTV)).getCurrentTextColor());
		assertEquals(Color.parseColor("#ff7e00"), ((TextView) detail.findViewById(R.id.degreeTV)).getCurrentTextColor());
		assertEquals("主要污染物：PM2.5", text(detail, R.id.mainFoulsTV));
		// Readings show divided by 1000 to three decimals, so PM2.5 95 appears as 0.095; CO
		// appears as 1.3.
		assertEquals(Arrays.asList("0.095", "0.138", "0.052", "0.018", "0.046", "1.3"), Arrays.asList(text(detail, R.id.pm25TV),
				text(detail, R.id.pm10TV), text(detail, R.id.no2TV), text(detail, R.id.so2TV), text(detail, R.id.o3TV), text(detail, R.id.coTV)));
		// the AQI series, oldest hour first
		float[] aqi = ys(detail);
		assertEquals(6, aqi.length);
		assertEquals(89, aqi[0], 0);
		assertEquals(125, aqi[5], 0);
	}

	@Test
	public void seriesTabSwitchesTheChart() {
		HomeActivity home = launchLoaded();
		StationRealInfoActivity detail = tap(home, showPopup(home), "开发区");
		View chart = detail.findViewById(R.id.lineChart);
		ViewGroup content = (ViewGroup) chart.getParent();
		// The tab row is the chart's previous sibling in the same parent, and index 2 is the PM10
		// tab.
		ViewGroup tabs = (ViewGroup) content.getChildAt(content.indexOfChild(chart) - 1);
		assertEquals(7, tabs.getChildCount());
		tabs.getChildAt(2).performClick();
		for (int i = 0; i < 7; i++) {
			ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
			assertEquals(Color.parseColor(i == 2 ? "#5c89d0" : "#333333"), ((TextView) tab.getChildAt(0)).getCurrentTextColor());
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, tab.getChildAt(1).getVisibility());
		}
		// PM10 sub-indices: 102 ug/m3 six hours ago gives 76, 138 now gives 94
		float[] pm10 = ys(detail);
		// The sub-index is linear between 50→50 and 150→100: 50 + (102 − 50) / 2 = 76, and 50 +
		// (138 − 50) / 2 = 94.
		assertEquals(6, pm10.length);
		assertEquals(76, pm10[0], 0);
		assertEquals(94, pm10[5], 0);
	}

	@Test
	public void stationWithoutReadingsShowsTitleOnlyAndOutsideTapCloses() {
		JSONArray stations = server.air().getJSONArray("stations");
		// Walking backwards keeps a removal from skipping the entry after the removed one.
		for (int i = stations.size() - 1; i >= 0; i--) {
			if ("东海县".equals(((JSONObject) stations.get(i)).getString("areaname"))) {
				stations.remove(i);
			}
		}
		HomeActivity home = launchLoaded();
		SelectStationPopWin pop = showPopup(home);
		StationRealInfoActivity detail = tap(home, pop, "东海县");
		assertEquals("东海县", text(detail, R.id.topTitleTV));
		assertEquals("", text(detail, R.id.updateTimeTV));
		assertEquals("-", text(detail, R.id.indexTV));
		assertEquals("", text(detail, R.id.mainFoulsTV));
		assertEquals("-", text(detail, R.id.pm25TV));
		assertEquals(0, ys(detail).length);

		// The row click left the popup showing. A laid-out panel (width above 0) makes the touch
		// coordinates real.
		View panel = pop.getContentView().findViewById(R.id.selectLay);
		assertTrue(panel.getWidth() > 0);
		// A touch 5 px inside the panel's corner keeps the popup; one 5 px outside closes it.
		tap(pop.getContentView(), panel.getLeft() + 5, panel.getTop() + 5);
		assertTrue(pop.isShowing());
		tap(pop.getContentView(), panel.getLeft() - 5, panel.getTop() - 5);
		assertFalse(pop.isShowing());
	}
}
