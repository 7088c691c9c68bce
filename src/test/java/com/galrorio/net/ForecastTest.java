/*
 * Checks HomeActivity's forecast tab after it has loaded the server's air data. It covers the four
 * rows, the AQI line chart with its standard line at 100, the two toggles for that line and for
 * the axis grid, and pull-to-refresh. It also checks ForecastAdapter on its own in a ListView.
 * openForecast clicks the second tab and returns the fragment's view, and the assert helpers read
 * rows, chart points and how the toggles look.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.adapter.ForecastAdapter;
import com.galrorio.net.main.vo.AirInfo;
import com.galrorio.net.main.vo.AirInfoItem;
import com.galrorio.net.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class ForecastTest extends AppTestBase {

	@Test
	public void forecastTabShowsRowsAndChart() {
		HomeActivity home = launchLoaded();
		View tab = openForecast(home);
		List<AirInfoItem> items = home.getAirInfo().getAiis();
		// Each expected row shows the AQI followed by the quality word in full-width brackets,
		// then the main pollutant. The fourth item has no data and shows dashes.
		String[][] want = {{"76（良）", "PM2.5"}, {"112（轻度污染）", "PM2.5"}, {"58（良）", "O3"}, {"-（暂无）", "-"}};
		// 0 stands for no drawable, which assertRow checks as a null image.
		int[] images = {R.drawable.background_liang, R.drawable.background_qingdu, R.drawable.background_liang, 0};
		LinearLayout rows = (LinearLayout) tab.findViewById(R.id.forecastLL);
		assertEquals(4, rows.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertTrue(items.get(i).getTime().matches("\\d{4}-\\d{2}-\\d{2}"));
			assertRow(rows.getChildAt(i), items.get(i).getTime(), want[i][0], want[i][1], images[i]);
		}
		// the "-" item keeps its row but gets no point
		LineChartData data = chart(tab);
		// There are two lines: index 0 holds the AQI points and index 1 the standard line.
		assertEquals(2, data.getLines().size());
		List<PointValue> points = data.getLines().get(0).getValues();
		List<AxisValue> labels = data.getAxisXBottom().getValues();
		float[] aqis = {76, 112, 58};
		assertEquals(3, points.size());
		assertEquals(3, labels.size());
		for (int i = 0; i < 3; i++) {
			assertPoint(points.get(i), i, aqis[i]);
			// A point's label puts the date above the whole-number AQI. An axis label drops the
			// year, so substring(5) turns 2024-05-01 into 05-01.
			assertEquals(items.get(i).getTime() + "\n" + (int) aqis[i], new String(points.get(i).getLabelAsChars()));
			assertEquals(items.get(i).getTime().substring(5), new String(labels.get(i).getLabelAsChars()));
		}
		assertStandardLine(data, 2);
		assertFalse(data.getAxisXBottom().hasLines() || data.getAxisYLeft().hasLines());
	}

	@Test
	public void togglesFlipLabelColoursAndChartUntilRefresh() {
		HomeActivity home = launchLoaded();
		View tab = openForecast(home);
		TextView base = (TextView) tab.findViewById(R.id.baseLineSwitchTV);
		TextView grid = (TextView) tab.findViewById(R.id.kdLineSwitchTV);
		// The toggles start with the standard line on and the grid off. Each click flips the text,
		// colour, alpha and background that assertSwitch checks.
		assertSwitch(base, "标准线/开", true);
		assertSwitch(grid, "刻度线/关", false);
		base.performClick();
		assertSwitch(base, "标准线/关", false);
		// With the standard line off, only the AQI line remains.
		assertEquals(1, chart(tab).getLines().size());
		grid.performClick();
		assertSwitch(grid, "刻度线/开", true);
		assertTrue(chart(tab).getAxisXBottom().hasLines() && chart(tab).getAxisYLeft().hasLines());
		base.performClick();
		assertSwitch(base, "标准线/开", true);
		assertStandardLine(chart(tab), 2);
		grid.performClick();
		assertSwitch(grid, "刻度线/关", false);
		assertFalse(chart(tab).getAxisXBottom().hasLines() || chart(tab).getAxisYLeft().hasLines());
		// Both toggles are left flipped, with the standard line off and the grid on, so the checks
		// after the reload show that it resets them.
		base.performClick();
		grid.performClick();

		// pulling the list down reloads; the refresh broadcast rebuilds rows, chart and toggles
		AirInfo before = home.getAirInfo();
		View scroll = tab.findViewById(R.id.scrollView);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a move to 500 and an up are dispatched straight to the scroll view while
		// the list is at its top, and the app takes this as a pull that reloads.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// A reload replaces the AirInfo object, so comparing identity with the earlier one shows
		// it has arrived. The extra idle lets the refresh broadcast rebuild the tab.
		waitFor("reload", () -> home.getAirInfo() != before && home.findViewById(R.id.loadingLL).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertSwitch(base, "标准线/开", true);
		assertSwitch(grid, "刻度线/关", false);
		assertEquals(4, ((LinearLayout) tab.findViewById(R.id.forecastLL)).getChildCount());
		assertEquals(3, chart(tab).getLines().get(0).getValues().size());
		assertStandardLine(chart(tab), 2);
		assertFalse(chart(tab).getAxisXBottom().hasLines() || chart(tab).getAxisYLeft().hasLines());

		// a drag that starts with the list scrolled down pulls only from where the list reaches its top
		scroll.scrollTo(0, 60);
		assertEquals(60, scroll.getScrollY());
		// Of the 130 px moved, the first 60 scroll the list back to 0. What remains leaves neither
		// the load tip nor the loading panel showing.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 350}, {MotionEvent.ACTION_MOVE, 420},
				{MotionEvent.ACTION_MOVE, 430}, {MotionEvent.ACTION_UP, 430}}) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		assertEquals(0, scroll.getScrollY());
		assertEquals(View.GONE, home.findViewById(R.id.loadTipTV).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.loadingLL).getVisibility());
	}

	@Test
	public void missingAqiKeepsRowWithoutPoint() {
		HomeActivity home = launchLoaded();
		View tab = openForecast(home);
		List<AirInfoItem> items = home.getAirInfo().getAiis();
		// the loaded items, first AQI missing and third empty; the refresh broadcast rebuilds the tab from them
		items.get(0).setAqi(null);
		items.get(2).setAqi("");
		home.sendBroadcast(new Intent(Constants.BROADCAST_REFRESH_DATA_SUCCESS));
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) tab.findViewById(R.id.forecastLL);
		assertEquals(4, rows.getChildCount());
		// The third row keeps its quality word, pollutant and image but has an empty AQI. Only the
		// second item, with AQI 112, becomes a chart point, at x 0.
		assertRow(rows.getChildAt(2), items.get(2).getTime(), "（良）", "O3", R.drawable.background_liang);
		LineChartData data = chart(tab);
		assertEquals(1, data.getLines().get(0).getValues().size());
		assertPoint(data.getLines().get(0).getValues().get(0), 0, 112);
		assertEquals(1, data.getAxisXBottom().getValues().size());
		assertEquals(items.get(1).getTime().substring(5), new String(data.getAxisXBottom().getValues().get(0).getLabelAsChars()));
		// With a single point, the x-axis labels are drawn inside the chart and the standard line
		// shrinks to one point at 0, which is what assertStandardLine with 0 expects.
		assertTrue(data.getAxisXBottom().isInside());
		assertStandardLine(data, 0);
	}

	@Test
	public void adapterShowsRowsInCallersListView() {
		// ForecastAdapter is used outside HomeActivity, in a plain Activity's ListView, with null
		// as its second argument.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		List<AirInfoItem> items = new ArrayList<AirInfoItem>();
		String[][] data = {{"2024-05-01", "35", "优", "PM10"}, {"2024-05-02", "180", "中度污染", "PM2.5"},
				{"2024-05-03", "260", "重度污染", "PM2.5"}, {"2024-05-04", "320", "严重污染", "PM10"}};
		for (String[] d : data) {
			AirInfoItem item = new AirInfoItem();
			item.setTime(d[0]);
			item.setAqi(d[1]);
			item.setKqzl(d[2]);
			item.setZywrw(d[3]);
			items.add(item);
		}
		list.setAdapter(new ForecastAdapter(activity, null, items));
		shadowOf(Looper.getMainLooper()).idle();
		// One expected background per row, running from AQI 35 to 320.
		int[] images = {R.drawable.background_you, R.drawable.background_zhongdu, R.drawable.background_zhongdu2,
				R.drawable.background_yanzhong};
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertRow(list.getChildAt(i), data[i][0], data[i][1] + "（" + data[i][2] + "）", data[i][3], images[i]);
		}
	}

	private static View openForecast(HomeActivity home) {
		// The tab bar is the parent of realTimeLL. Child 1 is the forecast tab, and clicking it
		// must leave forecastFragment visible.
		LinearLayout tabs = (LinearLayout) home.findViewById(R.id.realTimeLL).getParent();
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// forecastFragment is read from HomeActivity by field name.
		Fragment forecast = ReflectionHelpers.getField(home, "forecastFragment");
		assertTrue(forecast.isVisible());
		return forecast.getView();
	}

	private static LineChartData chart(View tab) {
		return ((LineChartView) tab.findViewById(R.id.lineChart)).getLineChartData();
	}

	private static void assertRow(View row, String date, String level, String fouls, int image) {
		// rows scroll, so they are read whether or not they are on the screen
		assertEquals(Arrays.asList(date, level, fouls), Arrays.asList(text(row, R.id.forecastDateTV),
				text(row, R.id.forecastLevelTV), text(row, R.id.mainFoulsTV)));
		ImageView img = (ImageView) row.findViewById(R.id.forecastImg);
		if (image == 0) {
			assertNull(img.getDrawable());
		} else {
			assertEquals(image, shadowOf(img.getDrawable()).getCreatedFromResId());
		}
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// Each text view must be VISIBLE, so a hidden one fails here instead of passing with stale
		// text.
		assertEquals(View.VISIBLE, view.getVisibility());
		return view.getText().toString();
	}

	private static void assertPoint(PointValue p, float x, float y) {
		assertEquals(x, p.getX(), 0);
		assertEquals(y, p.getY(), 0);
	}

	/** The standard line runs at AQI 100 from the first point to the last. */
	private static void assertStandardLine(LineChartData data, int last) {
		// Worked out: with last 2 the line has the points (0,100) and (2,100); with last 0 it has
		// the single point (0,100).
		assertEquals(2, data.getLines().size());
		List<PointValue> line = data.getLines().get(1).getValues();
		assertEquals(last == 0 ? 1 : 2, line.size());
		assertPoint(line.get(0), 0, 100);
		assertPoint(line.get(line.size() - 1), last, 100);
	}

	private static void assertSwitch(TextView view, String text, boolean on) {
		assertEquals(text, view.getText().toString());
		// A toggle that is on shows white text at full alpha on the open background; one that is
		// off shows black text at 0.6 alpha on the closed background.
		assertEquals(on ? Color.WHITE : Color.BLACK, view.getCurrentTextColor());
		assertEquals(on ? 1f : 0.6f, view.getAlpha(), 0.001);
		assertEquals(on ? R.drawable.bg_baseline_open : R.drawable.bg_baseline_close,
				shadowOf(view.getBackground()).getCreatedFromResId());
	}
}
