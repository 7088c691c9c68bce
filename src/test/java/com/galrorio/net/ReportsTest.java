/*
 * Covers the weekly and monthly report tabs of HomeActivity. Each tab's fragment fetches report
 * HTML from the test server and splits it into paragraph rows and picture rows whose tags carry
 * absolute URLs, with pictures loaded through BitmapUtils. Tests edit the served reports before
 * launch, switch tabs by clicking, reach the fragments through HomeActivity's private fields by
 * reflection and wait for the expected title. A latch on BitmapUtils' static executor holds
 * picture loads, so the loading state can be seen before the bitmaps arrive.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.activity.ShowBigImgActivity;
import com.galrorio.net.main.view.MoreReportsPopWin;
import com.galrorio.net.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class ReportsTest extends AppTestBase {

	/**
	 * Weekly titles are built from the week number, e.g. w(20) for week 20.
	 */
	private static String w(int n) {
		return "2024年第" + n + "周空气质量周报";
	}

	@Test
	public void tabsShowNewestReportWithPictures() {
		// Points the second picture at gone.png, which the test expects to fail and fall back to
		// the logo.
		report("w20").put("content", report("w20").getString("content").replace("week_rank.png", "gone.png"));
		HomeActivity home = launchLoaded();
		// Held before the tab opens, so no picture can finish before the loading animation is
		// checked.
		CountDownLatch held = holdPictureLoads();
		View week;
		try {
			home.findViewById(R.id.weekReporLL).performClick();
			week = shown(home, "weekReportFragment", w(20));
			ViewGroup list = (ViewGroup) week.findViewById(R.id.newsLL);
			String base = "http://127.0.0.1:" + server.port() + "/lyghbj/report/";
			List<Object> rows = contents(list);
			// Five rows: paragraph, picture, paragraph, picture, paragraph; picture rows give
			// their URL tag instead of text.
			assertEquals(5, rows.size());
			assertEquals("　　预计下周以晴好天气为主，午后臭氧浓度偏高，请注意防护。", rows.get(4));
			// Relative picture paths become absolute against the test server's base.
			assertEquals(Arrays.asList(base + "week_aqi.png", base + "gone.png"), Arrays.asList(rows.get(1), rows.get(3)));
			TextView text = (TextView) list.getChildAt(0).findViewById(R.id.newsTxt);
			assertEquals("fonnts/fangsong.TTF", ((ShadowTypeface) Shadow.extract(text.getTypeface())).getFontDescription().getFamilyName());
			assertTrue(picture(list, 1).getDrawable() instanceof AnimationDrawable);
			// While loads are held, both pictures show an animation.
			assertTrue(picture(list, 3).getDrawable() instanceof AnimationDrawable);
		} finally {
			// Released in finally; otherwise the loader threads stay blocked and later picture
			// loads never run.
			held.countDown();
		}
		ViewGroup list = (ViewGroup) week.findViewById(R.id.newsLL);
		// Waits until the failed picture has left the animation and the good one has its bitmap.
		waitFor("pictures", () -> !(picture(list, 3).getDrawable() instanceof AnimationDrawable) && bitmap(picture(list, 1)) != null);
		assertEquals(320, bitmap(picture(list, 1)).getWidth());
		assertEquals(180, bitmap(picture(list, 1)).getHeight());
		// The picture that failed to load shows ic_logo.
		assertEquals(R.drawable.ic_logo, shadowOf(picture(list, 3).getDrawable()).getCreatedFromResId());

		home.findViewById(R.id.monthReorLL).performClick();
		View month = shown(home, "monthReportFragment", "2024年4月空气质量月报");
		// Switching to the month tab hides the week fragment's view.
		assertEquals(View.GONE, week.getVisibility());
		ViewGroup mlist = (ViewGroup) month.findViewById(R.id.newsLL);
		waitFor("month pictures", () -> bitmap(picture(mlist, 1)) != null && bitmap(picture(mlist, 3)) != null);
		assertEquals(320, bitmap(picture(mlist, 3)).getWidth());
	}

	@Test
	public void tappedPictureOpensBigPicture() {
		HomeActivity home = launchLoaded();
		home.findViewById(R.id.weekReporLL).performClick();
		ViewGroup list = (ViewGroup) shown(home, "weekReportFragment", w(20)).findViewById(R.id.newsLL);
		list.getChildAt(3).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowBigImgActivity.class.getName(), opened.getComponent().getClassName());
		String url = "http://127.0.0.1:" + server.port() + "/lyghbj/report/week_rank.png";
		// The extra carries the absolute URL of the tapped picture.
		assertEquals(url, opened.getStringExtra("imgUrl"));
		BitmapHelp.bitmapUtils = null; // a fresh memory cache, so the picture loads again
		CountDownLatch held = holdPictureLoads();
		ImageView photo;
		try {
			ShowBigImgActivity big = Robolectric.buildActivity(ShowBigImgActivity.class, opened).setup().get();
			photo = (ImageView) big.findViewById(R.id.image);
			// With loads held, the big picture first shows the loading animation.
			assertTrue(photo.getDrawable() instanceof AnimationDrawable);
		} finally {
			held.countDown();
		}
		waitFor("big picture", () -> bitmap(photo) != null);
		assertEquals(320, bitmap(photo).getWidth());
		assertEquals(180, bitmap(photo).getHeight());
	}

	@Test
	public void moreReportsPopupListsOthersAndShowsTheTappedOne() {
		HomeActivity home = launchLoaded();
		home.findViewById(R.id.weekReporLL).performClick();
		View week = shown(home, "weekReportFragment", w(20));
		PopupWindow pop = openMore(week);
		// The popup lists the other reports newest first, leaving out the one shown.
		assertEquals(Arrays.asList(w(19), w(18), w(17)), rows(pop));
		((ViewGroup) pop.getContentView().findViewById(R.id.moreLL)).getChildAt(1).performClick();
		assertFalse(pop.isShowing());
		// Picking a row closes the popup and shows that report.
		assertEquals(w(18), ((TextView) week.findViewById(R.id.newsTitleTV)).getText().toString());

		pop = openMore(week);
		// The list is rebuilt around the new current report: w18 drops out and w20 comes back.
		assertEquals(Arrays.asList(w(20), w(19), w(17)), rows(pop));
		View panel = pop.getContentView().findViewById(R.id.selectLay);
		// The panel starts below the top of the popup, leaving an area above it to tap.
		assertTrue(panel.getTop() > 20);
		// A tap inside the panel keeps the popup open; a tap above it closes it.
		tap(pop.getContentView(), 10, panel.getTop() + 5);
		assertTrue(pop.isShowing());
		tap(pop.getContentView(), 10, panel.getTop() - 10);
		assertFalse(pop.isShowing());
		pop = openMore(week);
		// The back item only closes the popup; the shown report stays w18.
		pop.getContentView().findViewById(R.id.quickSetBackLL).performClick();
		assertFalse(pop.isShowing());
		assertEquals(w(18), ((TextView) week.findViewById(R.id.newsTitleTV)).getText().toString());

		home.findViewById(R.id.monthReorLL).performClick();
		pop = openMore(shown(home, "monthReportFragment", "2024年4月空气质量月报"));
		assertEquals(Arrays.asList("2024年3月空气质量月报", "2024年2月空气质量月报"), rows(pop));
	}

	@Test
	public void oneReportOrNoneToastsNoMore() {
		JSONArray all = server.reports();
		// Keeps only w16, so the week tab has one report and the month tab none.
		all.removeIf(r -> !"w16".equals(((JSONObject) r).getString("id")));
		HomeActivity home = launchLoaded();
		home.findViewById(R.id.weekReporLL).performClick();
		shown(home, "weekReportFragment", w(16)).findViewById(R.id.moreReportLL).performClick();
		assertTrue(ShadowToast.showedToast("暂无更多周报信息"));
		home.findViewById(R.id.monthReorLL).performClick();
		// The empty month tab shows no title to wait for, so the tasks are drained instead.
		drainTasks();
		View month = ((Fragment) ReflectionHelpers.getField(home, "monthReportFragment")).getView();
		// With no report the month list stays empty, and its more button only toasts.
		assertEquals(0, ((ViewGroup) month.findViewById(R.id.newsLL)).getChildCount());
		month.findViewById(R.id.moreReportLL).performClick();
		assertTrue(ShadowToast.showedToast("暂无更多月报信息"));
	}

	@Test
	public void dataRefreshReloadsReports() {
		HomeActivity home = launchLoaded();
		home.findViewById(R.id.weekReporLL).performClick();
		View week = shown(home, "weekReportFragment", w(20));
		JSONObject w21 = JSON.parseObject("{id:'w21',newsTypeId:1,date:'2024-05-27',title:'" + w(21) + "',content:'<p>本周全市空气质量优良。</p>'}");
		server.reports().add(w21);
		// showLoading reloads the data, and the reports are fetched again with it.
		home.showLoading();
		shown(home, "weekReportFragment", w(21));
		assertEquals(Arrays.asList("　　本周全市空气质量优良。"), contents((ViewGroup) week.findViewById(R.id.newsLL)));
		// With w21 newest, the popup lists w20, w19 and w18; as with w20 shown earlier, only three
		// other reports appear, so w17 drops out.
		assertEquals(Arrays.asList(w(20), w(19), w(18)), rows(openMore(week)));
	}

	@Test
	public void htmlSplitPutsPicturesBetweenParagraphs() {
		// Two pictures around paragraphs, with entities, a line break and padded text.
		report("w20").put("content", "<img src=\"/lyghbj/report/week_aqi.png\"><p>第一段&nbsp;文字</p><br><p>续&lt;一&gt;</p>"
				+ "<img src=\"/lyghbj/report/week_rank.png\" /><p> 第三段 </p>");
		HomeActivity home = launchLoaded();
		home.findViewById(R.id.weekReporLL).performClick();
		ViewGroup list = (ViewGroup) shown(home, "weekReportFragment", w(20)).findViewById(R.id.newsLL);
		String base = "http://127.0.0.1:" + server.port() + "/lyghbj/report/";
		// Entities are decoded, &nbsp; is dropped, paragraphs not separated by a picture join into
		// one row, spaces are trimmed and a full-width double-space indent is added.
		assertEquals(Arrays.asList(base + "week_aqi.png", "　　第一段文字续<一>", base + "week_rank.png", "　　第三段"), contents(list));
	}

	/** The view of HomeActivity's fragment field once it shows the title. */
	private static View shown(HomeActivity home, String field, String title) {
		// ReflectionHelpers reads the private field by name, so renaming that field breaks this
		// lookup.
		Fragment f = ReflectionHelpers.getField(home, field);
		// The view is null until the fragment is created, so the null check comes before the title
		// lookup.
		waitFor(title, () -> f.getView() != null
				&& title.equals(((TextView) f.getView().findViewById(R.id.newsTitleTV)).getText().toString()));
		assertEquals(View.VISIBLE, f.getView().getVisibility());
		return f.getView();
	}

	private JSONObject report(String id) {
		for (Object r : server.reports()) {
			if (id.equals(((JSONObject) r).getString("id"))) {
				return (JSONObject) r;
			}
		}
		// An unknown id fails the test with the id as its message.
		throw new AssertionError(id);
	}

	/** Keeps BitmapUtils' three loader threads busy until the latch opens: picture loads wait. */
	private static CountDownLatch holdPictureLoads() {
		CountDownLatch latch = new CountDownLatch(1);
		// Three blocking tasks on the static EXECUTOR occupy its loader threads, so picture loads
		// queue behind them.
		ExecutorService loaders = ReflectionHelpers.getStaticField(BitmapUtils.class, "EXECUTOR");
		for (int i = 0; i < 3; i++) {
			loaders.execute(() -> {
				try {
					latch.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		return latch;
	}

	/** Per row of the report: the paragraph's text or the picture's URL. */
	private static List<Object> contents(ViewGroup list) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.newsTxt);
			// Rows without a text view are picture rows, whose tag holds the picture URL.
			rows.add(text != null ? text.getText().toString() : row.getTag());
		}
		return rows;
	}

	private static ImageView picture(ViewGroup list, int index) {
		return (ImageView) list.getChildAt(index).findViewById(R.id.newsImg);
	}

	/** The downloaded bitmap an ImageView shows (faded in or set plainly), or null. */
	private static Bitmap bitmap(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable) {
			// A faded-in picture is a TransitionDrawable whose second layer, index 1, is the
			// loaded bitmap.
			d = ((TransitionDrawable) d).getDrawable(1);
		}
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static PopupWindow openMore(View fragmentView) {
		fragmentView.findViewById(R.id.moreReportLL).performClick();
		// Idling runs the work the click posted, so the popup is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the latest popup the application showed.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof MoreReportsPopWin);
		assertTrue(pop.isShowing());
		return pop;
	}

	private static List<String> rows(PopupWindow pop) {
		ViewGroup more = (ViewGroup) pop.getContentView().findViewById(R.id.moreLL);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < more.getChildCount(); i++) {
			titles.add(((TextView) more.getChildAt(i).findViewById(R.id.newsTitleTV)).getText().toString());
		}
		return titles;
	}
}
