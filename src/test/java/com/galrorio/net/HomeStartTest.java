/*
 * Launches HomeActivity through the base class's launchHome or launchLoaded and checks the first
 * screen: the four bottom tabs, the nine-station column, weather loaded from the local test
 * server, the update dialog and the toasts shown when the server is down or no host answers. Tests
 * change the server's canned data (server.version(), setDown) or Constants' static addresses
 * before or after launching. They then use waitFor or Robolectric's main looper so background
 * results reach the views before they are checked.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.task.CheckConnectTask;
import com.galrorio.net.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HomeStartTest extends AppTestBase {

	@Test
	public void launcherStartShowsTabsAndStationColumn() {
		HomeActivity home = launchHome();
		// The tab bar is found as the parent of the first tab, so its children are all four tabs
		// in display order.
		LinearLayout tabs = (LinearLayout) home.findViewById(R.id.realTimeLL).getParent();
		assertEquals(4, tabs.getChildCount());
		String[] labels = {"实况", "预报", "周报", "月报"};
		for (int i = 0; i < 4; i++) {
			TextView label = (TextView) ((LinearLayout) tabs.getChildAt(i)).getChildAt(1);
			assertEquals(labels[i], label.getText().toString());
			// Only the first tab starts selected: index 0 must carry the blue text colour, every
			// other tab the grey one.
			assertEquals(i == 0 ? Color.parseColor("#5178b8") : Color.parseColor("#999999"), label.getCurrentTextColor());
		}
		LinearLayout column = (LinearLayout) home.findViewById(R.id.radioGroupContent);
		String[] names = new String[column.getChildCount()];
		for (int i = 0; i < names.length; i++) {
			// Each station entry holds a TextView whose view id equals its index in the column, so
			// findViewById(i) reaches the name of entry i.
			names[i] = ((TextView) ((LinearLayout) column).getChildAt(i).findViewById(i)).getText().toString();
		}
		assertEquals(Arrays.asList("全市平均", "海州区（市监测站）", "海州区（中蓝连海）", "开发区", "连云区", "东海县", "灌云县", "灌南县", "赣榆区"),
				Arrays.asList(names));
	}

	@Test
	public void connectsAndLoadsWeatherFromServer() {
		HomeActivity home = launchLoaded();
		// Guards the premise that every request in these tests goes to the loopback test server.
		assertEquals("127.0.0.1", Constants.SERVER_IP);
		assertEquals("晴转多云", ((TextView) home.findViewById(R.id.weatherInfoTV)).getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.temperatureTV)).getText().length() > 0);
		assertIcon(home, R.id.firstWeatherImg, R.drawable.qing);
		assertIcon(home, R.id.secondWeatherImg, R.drawable.duoyun);
		assertEquals(View.VISIBLE, home.findViewById(R.id.toTV).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.frame_main).getVisibility());
		boolean refreshed = false;
		// Any recorded broadcast with the refresh-success action passes, however many other
		// intents were sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			refreshed |= Constants.BROADCAST_REFRESH_DATA_SUCCESS.equals(i.getAction());
		}
		assertTrue(refreshed);
	}

	private static void assertIcon(HomeActivity home, int viewId, int drawable) {
		ImageView img = (ImageView) home.findViewById(viewId);
		assertEquals(View.VISIBLE, img.getVisibility());
		// getCreatedFromResId tells which drawable resource the ImageView was given, so the check
		// does not depend on pixel contents.
		assertEquals(drawable, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newerVersionOffersDownload() {
		HomeActivity home = launchLoaded();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.version().getString("downloadUrl").replaceFirst("^/", "http://127.0.0.1:" + server.port() + "/"),
				opened.getDataString());
	}

	@Test
	public void sameVersionOffersNothing() {
		// The test expects a served versionCode of 1 to raise no update dialog at all.
		server.version().put("versionCode", 1);
		launchLoaded();
		// the update check runs before the data load on the same serial executor
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverDownToastsDataError() {
		HomeActivity home = launchHome();
		// The server goes down only after launch, so the data request is what fails; the test then
		// expects the loading view hidden and no air info kept.
		server.setDown(true);
		waitFor("error toast", () -> ShadowToast.showedToast("获取数据错误！"));
		assertEquals(View.GONE, home.findViewById(R.id.loadingLL).getVisibility());
		assertNull(home.getAirInfo());
	}

	@Test
	public void noPingAnswerToastsConnectionFailure() {
		launchLoaded();
		// A host under the .invalid domain never resolves, so the connection check started below
		// finds no address that answers.
		Constants.SERVER_IP = "nohost.invalid";
		Constants.SERVER_IP2 = "";
		new CheckConnectTask(RuntimeEnvironment.getApplication()).execute();
		waitFor("connection failure toast", () -> ShadowToast.showedToast("服务器连接失败"));
		assertNotNull(ShadowToast.getLatestToast());
	}
}
