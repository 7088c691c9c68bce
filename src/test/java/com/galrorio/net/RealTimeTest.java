/*
 * Exercises the real-time tab of HomeActivity: a ViewPager of nine station pages tied to the
 * scrolling station column. Each page shows the newest readings and an hourly line chart with
 * menus for AQI sub-indices and concentrations, and the city-average page adds a comparison chart
 * with a tappable station legend. Tests launch with server data, drive the views by clicks,
 * synthetic touch events or direct handleResult calls built from row and result, then idle the
 * main looper before reading the views. The helpers at the end find views by position and compare
 * charts by the newest point of each line.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.base.ReturnMap;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.vo.AQIEntity;
import com.galrorio.net.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** The real-time tab (MainFragment and its RealTimeFragment pages), driven through HomeActivity. */
public class RealTimeTest extends AppTestBase {

	@Test
	public void tabsAndSwipesSelectStationPages() {
		HomeActivity home = launchLoaded();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// One page per station in the column, nine in all.
		assertEquals(9, pager.getAdapter().getCount());
		assertSelected(home, 0);
		// A drag from 90% to 10% of the width at a fixed height is a leftward swipe, which should
		// move the pager one page on.
		drag(pager, pager.getWidth() * 0.9f, 10, pager.getWidth() * 0.1f, 10);
		assertSelected(home, 1);
		tapColumn(home, 8);
		assertSelected(home, 8);
		assertEquals("172", text(page(home, 8), R.id.indexTV));
		// the column scrolled to its end: more columns only on the left
		assertShades(home, View.VISIBLE, View.GONE);
		// Back at the first entry, the left shade hides and the right one shows, the reverse of
		// the end position.
		tapColumn(home, 0);
		assertSelected(home, 0);
		assertShades(home, View.GONE, View.VISIBLE);
	}

	@Test
	public void stationPageShowsReadingAndSwitchesSeries() {
		HomeActivity home = launchLoaded();
		tapColumn(home, 1);
		View page = page(home, 1);
		// Only the pattern of the update time is checked, not the hour.
		assertTrue(text(page, R.id.updateTimeTV).matches("今天\\d+时更新"));
		int[] ids = {R.id.indexTV, R.id.degreeTV, R.id.mainFoulsTV, R.id.pm25TV, R.id.pm10TV, R.id.no2TV, R.id.so2TV, R.id.o3TV, R.id.coTV};
		String[] shown = {"79", "良", "主要污染物：PM2.5", "58", "92", "38", "12", "64", "0.9"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(page, ids[i]));
		}
		// The band word is drawn in the yellow that the band test ties to AQI 51–100, on the
		// lightest background.
		assertEquals(Color.parseColor("#ffff00"), tv(page, R.id.degreeTV).getCurrentTextColor());
		assertEquals(R.drawable.bg_you_liang, shadowOf(((ImageView) page.findViewById(R.id.weatherBgImg)).getDrawable()).getCreatedFromResId());
		// Before any menu tap the chart shows AQI: newest point 79, equal to the index, against a
		// standard line at 100.
		assertChart(page, 79f, 100f);

		ViewGroup aqiMenu = (ViewGroup) page.findViewById(R.id.aqiLL);
		// The third AQI menu item switches the series: newest 71, standard still 100.
		aqiMenu.getChildAt(2).performClick();
		assertChart(page, 71f, 100f);
		assertMenu(aqiMenu, 2);
		// Switching to concentrations hides the AQI menu and shows the concentration menu, whose
		// first series ends at 58 against a standard of 75.
		page.findViewById(R.id.ndTV).performClick();
		ViewGroup ndMenu = (ViewGroup) page.findViewById(R.id.ndLL);
		assertEquals(View.GONE, aqiMenu.getVisibility());
		assertEquals(View.VISIBLE, ndMenu.getVisibility());
		assertChart(page, 58f, 75f);
		// The sixth concentration item ends at 0.9, the CO reading shown above, against a standard
		// of 10.
		ndMenu.getChildAt(5).performClick();
		assertChart(page, 0.9f, 10f);
		assertMenu(ndMenu, 5);

		// Turning the standard line off leaves only the data line; the label text and colour show
		// the new state.
		toggle(page, R.id.baseLineSwitchTV, "标准线/关", Color.BLACK);
		assertEquals(1, chart(page, R.id.lineChart).getLines().size());
		toggle(page, R.id.kdLineSwitchTV, "刻度线/开", Color.WHITE);
		assertTrue(chart(page, R.id.lineChart).getAxisYLeft().hasLines());
	}

	@Test
	public void cityAverageComparesChosenStations() {
		HomeActivity home = launchLoaded();
		View page = page(home, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.compareLineLL).getVisibility());
		// Pairs are line colour and newest value: the station lines first, then the standard line
		// in #5c89d0 at 100, always last.
		assertCompare(page, "#ff9600 79 #447cd4 40 #1fbe41 125 #ff5c5c 85 #5c89d0 100");
		((ViewGroup) page.findViewById(R.id.aqiLL)).getChildAt(3).performClick();
		assertCompare(page, "#ff9600 19 #447cd4 14 #1fbe41 26 #ff5c5c 12 #5c89d0 100");

		ViewGroup legend = (ViewGroup) page.findViewById(R.id.compareStationLL);
		// Tapping an unselected station adds its line in its own colour; tapping a selected one
		// greys its legend and drops its line, #1fbe41 here.
		assertLegendTap(legend, "灌南县", R.drawable.ic_liner_gnx, "#c851b3");
		assertLegendTap(legend, "开发区", R.drawable.ic_liner_un_sel, "#adadad");
		// The added station's line ends at 28 in the fourth AQI series chosen above, and the
		// standard line stays last.
		assertCompare(page, "#ff9600 19 #447cd4 14 #ff5c5c 12 #c851b3 28 #5c89d0 100");

		toggle(page, R.id.baseLineComSwitchTV, "标准线/关", Color.BLACK);
		// With the standard line off, only the station pairs remain.
		assertCompare(page, "#ff9600 19 #447cd4 14 #ff5c5c 12 #c851b3 28");
		toggle(page, R.id.kdLineComSwitchTV, "刻度线/开", Color.parseColor("#5c89d0"));
		assertTrue(chart(page, R.id.compareLineChart).getAxisYLeft().hasLines());
	}

	@Test
	public void stationPagesComeBackWhenTheScreenIsRebuilt() {
		launchLoaded();
		// a turn of the device: Android rebuilds the screen, and the pages it restores keep their stations
		HomeActivity home = homeController.recreate().get();
		// The test sends the connection broadcast to the rebuilt activity itself, then waits until
		// air data is in and the loading view has gone.
		home.sendBroadcast(new Intent(Constants.IS_CONNECT).putExtra("isconnect", true));
		waitFor("air data", () -> home.getAirInfo() != null && home.findViewById(R.id.loadingLL).getVisibility() == View.GONE);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// finds the page Android restored at position 1, not a new one from the adapter.
		Fragment restored = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		assertEquals("79", text(restored.getView(), R.id.indexTV));
	}

	@Test
	public void pullDownReloadsEveryPage() {
		HomeActivity home = launchLoaded();
		TextView tip = (TextView) home.findViewById(R.id.loadTipTV);
		View scroll = page(home, 0).findViewById(R.id.scrollView);
		// released short of the pull distance: the tip goes and nothing loads
		drag(scroll, 100, 10, 100, 160);
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.loadingLL).getVisibility());
		// Toasts are counted here so the reload can be shown to add exactly one.
		int toasts = ShadowToast.shownToastCount();

		// Raising the first station's first hourly value to 200 makes a reload visible in the
		// pages' numbers.
		server.air().getJSONArray("stations").getJSONObject(0).getJSONArray("hourly").getJSONArray(0).set(0, 200);
		touch(scroll, MotionEvent.ACTION_DOWN, 100, 10);
		// At 150 pixels down the tip shows its pull prompt; at 410 it switches to the release
		// prompt, so the reload threshold lies between the two.
		touch(scroll, MotionEvent.ACTION_MOVE, 100, 160);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("下拉可以刷新", tip.getText().toString());
		touch(scroll, MotionEvent.ACTION_MOVE, 100, 420);
		assertEquals("松开后加载最新数据", tip.getText().toString());
		// Releasing past the threshold hides the tip and shows the loading view while every page
		// reloads.
		touch(scroll, MotionEvent.ACTION_UP, 100, 420);
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.loadingLL).getVisibility());
		waitFor("reload", () -> ShadowToast.showedToast("获取最新空气质量数据成功！"));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.frame_main).getVisibility());
		// The raised value reaches the city-average page and page 1, whose newest chart point
		// becomes 250.
		assertEquals("124", text(page(home, 0), R.id.indexTV));
		assertEquals("重度污染", text(page(home, 1), R.id.degreeTV));
		assertChart(page(home, 1), 250f, 100f);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		HomeActivity home = launchLoaded();
		int toasts = ShadowToast.shownToastCount();
		SecurityManager before = System.getSecurityManager();
		// An exit would end the test JVM, so checkExit turns it into a SecurityException;
		// checkPermission is left empty so that restoring the old manager is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The first back only toasts; the activity stays open.
			assertFalse(backExits(home));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
			// The second back, before two seconds have passed, reaches System.exit.
			assertTrue(backExits(home));
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(home.isFinishing());
		// The first back's toast is the only one the two presses add.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void serverAreaNamesBecomeStationNames() {
		HomeActivity home = launchLoaded();
		HashSet<String> names = new HashSet<String>(Arrays.asList("全市平均", "海州区（市监测站）", "海州区（中蓝连海）", "开发区", "连云区", "东海县",
				"灌云县", "灌南县", "赣榆区"));
		// Both the AQI map and the concentration map are keyed by all nine station names taken
		// from the server's area names.
		assertEquals(names, home.getStationAQIMap().keySet());
		assertEquals(names, home.getStationNDMap().keySet());
	}

	@Test
	public void aqiBandsPickWordColourAndBackground() {
		HomeActivity home = launchLoaded();
		// Band edges come in pairs, so i / 2 picks the band: 0 and 50 give the first word, 301 at
		// index 10 the sixth; i / 4 picks one background per two bands, e.g. 151 at index 5 gives
		// the second.
		int[] aqis = {0, 50, 51, 100, 101, 150, 151, 200, 201, 300, 301};
		String[] words = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
		String[] colours = {"#00e400", "#ffff00", "#ff7e00", "#ff0000", "#99004c", "#7e0023"};
		int[] bgs = {R.drawable.bg_you_liang, R.drawable.bg_qing_zhong, R.drawable.bg_zhong_yan};
		for (int i = 0; i < aqis.length; i++) {
			// The PM2.5 sub-index carries the tested value and the rest are 0, so the shown AQI
			// equals it.
			home.handleResult(result(null, row("全市平均", "" + aqis[i], "0", "0", "0", "0", "0")));
			// Idling runs whatever handleResult left queued on the main thread before the page is
			// read.
			idle();
			View page = page(home, 0);
			assertEquals("" + aqis[i], text(page, R.id.indexTV));
			assertEquals(words[i / 2], text(page, R.id.degreeTV));
			assertEquals(Color.parseColor(colours[i / 2]), tv(page, R.id.degreeTV).getCurrentTextColor());
			assertEquals(bgs[i / 4], shadowOf(((ImageView) page.findViewById(R.id.weatherBgImg)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void mainPollutantIsTheLargestSubIndexEarliestOnTies() {
		HomeActivity home = launchLoaded();
		// sub-indices pm25, pm10, no2, so2, o3, co; ties go to CO, NO2, O3, PM10, PM2.5, SO2 in this order
		home.handleResult(result(null, row("a", "40", "40", "40", "40", "40", "40"), row("b", "60", "60", "12", "5", "60", "3"),
				row("c", "35.7", "35", "-", "", "20", null), row("d", "-", "", "0", null, "-", "-"), row("e", "20", "20", "20", "21", "20", "20"),
				row("f", "30", "30", "31", "31", "8", "2")));
		// Pairs of station and expected main pollutant. Station b has 60 for PM2.5, PM10 and O3,
		// and O3 comes first in the tie order. Station c's 35.7 is expected to count as 35, tying
		// with PM10, which beats PM2.5. Station f ties NO2 and SO2 at 31 and takes NO2. Station d
		// has no usable values and is expected to give PM2.5 at 0.
		String[] main = {"a", "CO", "b", "O3", "c", "PM10", "d", "PM2.5", "e", "SO2", "f", "NO2"};
		int[] aqi = {40, 60, 35, 0, 21, 31};
		for (int i = 0; i < aqi.length; i++) {
			AQIEntity e = home.getStationAQIMap().get(main[2 * i]).get(0);
			// The station name is the assertion message, so a failure names the row.
			assertEquals(main[2 * i], main[2 * i + 1], e.getMainFouls());
			assertEquals(main[2 * i], aqi[i], e.getAqi());
		}
	}

	@Test
	public void weatherTextSplitsOnZhuanThenDao() {
		HomeActivity home = launchLoaded();
		String[] tq = {"小雨转中雨", "阴到小雨", "大风转晴", "晴转大风", "大风"};
		// Per weather text, the visible views among first icon, connector text and second icon, as
		// drawable entry names or text joined by spaces; an empty string means all three are
		// hidden.
		String[] shown = {"xyzzy", "yin 转 xiaoyu", "qing", "qing", ""};
		for (int i = 0; i < tq.length; i++) {
			JSONObject airInfo = new JSONObject();
			airInfo.put("tq", tq[i]);
			home.handleResult(result(airInfo, row("全市平均", "1", "1", "1", "1", "1", "1")));
			StringBuilder icons = new StringBuilder();
			for (int id : new int[] {R.id.firstWeatherImg, R.id.toTV, R.id.secondWeatherImg}) {
				View v = home.findViewById(id);
				if (v.getVisibility() == View.VISIBLE) {
					icons.append(' ').append(v instanceof TextView ? ((TextView) v).getText()
							: home.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()));
				}
			}
			assertEquals(tq[i], shown[i], icons.toString().trim());
		}
	}

	// ---- helpers

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapColumn(HomeActivity home, int i) {
		((ViewGroup) home.findViewById(R.id.radioGroupContent)).getChildAt(i).performClick();
		idle();
	}

	private static View page(HomeActivity home, int i) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Reads the view of the fragment getItem returns for position i; the assertions rely on
		// getItem handing back the page already shown, not a new fragment without a view.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	private static TextView tv(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	private static String text(View root, int id) {
		return tv(root, id).getText().toString();
	}

	private static lecho.lib.hellocharts.model.LineChartData chart(View page, int id) {
		return ((LineChartView) page.findViewById(id)).getLineChartData();
	}

	private static float last(Line line) {
		List<PointValue> values = line.getValues();
		return values.get(values.size() - 1).getY();
	}

	private static void assertSelected(HomeActivity home, int sel) {
		assertEquals(sel, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
		ViewGroup column = (ViewGroup) home.findViewById(R.id.radioGroupContent);
		for (int i = 0; i < column.getChildCount(); i++) {
			ViewGroup tab = (ViewGroup) column.getChildAt(i);
			// For the selected entry only, the first child is in the selected state and the second
			// child is visible.
			assertEquals(i == sel, tab.getChildAt(0).isSelected());
			assertEquals(i == sel ? View.VISIBLE : View.GONE, tab.getChildAt(1).getVisibility());
		}
	}

	private static void assertShades(HomeActivity home, int left, int right) {
		assertEquals(left, home.findViewById(R.id.shadeLeft).getVisibility());
		assertEquals(right, home.findViewById(R.id.shadeRight).getVisibility());
	}

	/** The main chart's line ends at newest after six hours; the standard line lies at standard. */
	private static void assertChart(View page, float newest, float standard) {
		List<Line> lines = chart(page, R.id.lineChart).getLines();
		assertEquals(6, lines.get(0).getValues().size());
		assertEquals(newest, last(lines.get(0)), 0.001f);
		// The standard line is flat, so its last point equals the standard exactly; the data line
		// allows 0.001 for float values such as 0.9.
		assertEquals(standard, last(lines.get(1)), 0);
	}

	private static void assertMenu(ViewGroup menu, int sel) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) menu.getChildAt(i);
			// The selected item has the green background with white text; all the others have a
			// white background with grey text.
			assertEquals(Color.parseColor(i == sel ? "#41bc95" : "#ffffff"), ((ColorDrawable) item.getBackground()).getColor());
			assertEquals(Color.parseColor(i == sel ? "#ffffff" : "#999999"), ((TextView) item.getChildAt(0)).getCurrentTextColor());
		}
	}

	/** The compare chart's lines as "colour newest" pairs, in order. */
	private static void assertCompare(View page, String expected) {
		StringBuilder shown = new StringBuilder();
		for (Line line : chart(page, R.id.compareLineChart).getLines()) {
			// The colour is masked to its 24 RGB bits and the value truncated to int, e.g. an
			// opaque orange line ending at 79.4 prints " #ff9600 79".
			shown.append(String.format(" #%06x %d", line.getColor() & 0xffffff, (int) last(line)));
		}
		assertEquals(expected, shown.toString().trim());
	}

	private static void assertLegendTap(ViewGroup legend, String station, int icon, String colour) {
		// Legend items carry their station name as tag.
		ViewGroup item = (ViewGroup) legend.findViewWithTag(station);
		item.performClick();
		ViewGroup ll = (ViewGroup) item.getChildAt(0);
		assertEquals(icon, shadowOf(((ImageView) ll.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(Color.parseColor(colour), ((TextView) ll.getChildAt(1)).getCurrentTextColor());
	}

	private static void toggle(View page, int id, String label, int colour) {
		TextView toggle = tv(page, id);
		toggle.performClick();
		assertEquals(label, toggle.getText().toString());
		assertEquals(colour, toggle.getCurrentTextColor());
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		// Sleeping 10 ms moves the clock, so each event is later than the one before.
		SystemClock.sleep(10);
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Ten evenly spaced moves, e.g. from x 900 to 100: 820, 740, and so on down to 100.
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	private static boolean backExits(HomeActivity home) {
		try {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
			return false;
		} catch (SecurityException exit) {
			return true;
		}
	}

	/** A reading with these sub-indices (also taken as concentrations): pm25, pm10, no2, so2, o3, co. */
	private static JSONObject row(String area, String... values) {
		JSONObject o = new JSONObject();
		o.put("areaname", area);
		o.put("datetime", "2020-01-01 10:00:00");
		// Values are matched to these six keys by position, so fewer than six values throw
		// ArrayIndexOutOfBoundsException.
		String[] keys = {"pm25", "pm10", "no2", "so2", "o3", "co"};
		for (int i = 0; i < keys.length; i++) {
			o.put(keys[i], values[i]);
		}
		return o;
	}

	private static ReturnMap result(JSONObject airInfo, JSONObject... rows) {
		JSONObject data = new JSONObject();
		data.put("airInfo", airInfo);
		// The same rows serve as both the AQI list and the concentration list, so sub-indices
		// double as concentrations.
		data.put("aqi", new JSONArray(Arrays.<Object>asList(rows)));
		data.put("nd", new JSONArray(Arrays.<Object>asList(rows)));
		ReturnMap ro = new ReturnMap();
		ro.setCode(1);
		ro.setData(data);
		return ro;
	}
}
