/*
 * Base class for the Robolectric tests. Before each test it starts the server afresh and clears
 * cached bitmap state. launchHome and launchLoaded bring up HomeActivity once the app's connection
 * broadcast exists, and waitFor pumps the main looper until a condition holds. After each test the
 * AsyncTask serial executor is drained. tap and texts drive and read a view tree.
 */
package com.galrorio.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.util.BitmapHelp;
import com.galrorio.net.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the app as Android does, against a fresh stand-in server: GalrorioApplication (which
 * checks the connection), then HomeActivity from the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Started anew before every test by freshServer; subclasses query it and switch it through
	 * messages, setDown and uploadDir.
	 */
	protected StandInServer server;
	/** Drives the HomeActivity that launchHome started. */
	protected ActivityController<HomeActivity> homeController;

	@Before
	public void freshServer() throws Exception {
		server = StandInServer.start();
		// Called right after start and before any app code runs, so every test begins from the
		// server's reset state.
		server.reset();
		// static state survives between tests in one sandbox
		BitmapHelp.bitmapUtils = null;
	}

	/** Lets the app's background tasks finish, so none of them runs into the next test. */
	@After
	public void drainTasks() {
		// Reads the AsyncTask default executor's internals by field name. It counts as idle when
		// it has no active runnable and its task queue is empty, and waitFor keeps pumping the
		// main looper meanwhile because the tasks post their results there.
		Object serial = ReflectionHelpers.getStaticField(AsyncTask.class, "sDefaultExecutor");
		waitFor("background tasks", () -> ReflectionHelpers.getField(serial, "mActive") == null
				&& ((Collection<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty());
	}

	protected HomeActivity launchHome() {
		Application app = RuntimeEnvironment.getApplication();
		// The app's connection check starts with the application. On a loaded machine it may answer
		// before HomeActivity listens, so wait for its answer and hand it on again once it does.
		waitFor("connection check", () -> !connectBroadcasts(app).isEmpty());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		homeController = Robolectric.buildActivity(HomeActivity.class, launch).setup();
		HomeActivity home = homeController.get();
		// Each recorded IS_CONNECT intent is sent again now that the activity is set up, so a
		// check that answered early still reaches it. An activity that already heard it hears it
		// twice.
		for (Intent sent : connectBroadcasts(app)) {
			app.sendBroadcast(sent);
		}
		return home;
	}

	private static List<Intent> connectBroadcasts(Application app) {
		List<Intent> sent = new ArrayList<Intent>();
		// Filters everything the application has broadcast down to IS_CONNECT actions; an empty
		// result means the connection check has not answered yet.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (Constants.IS_CONNECT.equals(i.getAction())) {
				sent.add(i);
			}
		}
		return sent;
	}

	/** HomeActivity once it has connected and loaded the air data. */
	protected HomeActivity launchLoaded() {
		HomeActivity home = launchHome();
		waitFor("air data", () -> home.getAirInfo() != null
				&& home.findViewById(R.id.loadingLL).getVisibility() == View.GONE);
		return home;
	}

	/** Runs the main looper until the condition holds; background tasks post their results there. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// The deadline is 60 seconds in nanoseconds. The condition is checked after each idle, so
		// a condition that is already true returns without sleeping.
		long end = System.nanoTime() + 60000000000L;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.nanoTime() > end) {
					// fail throws an AssertionError, which is an Error and so passes the catch
					// below unchanged; only exceptions from the condition or from sleep get
					// wrapped.
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A finger's tap at (x, y) of the view, and what it posts run. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share one timestamp and go straight to this view, so x and y are in its own
		// coordinates. Idling the looper afterwards runs the click and anything it posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown texts of a view tree, in order; a laid-out view off the screen counts as hidden. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree. A view with a width has been laid
		// out, and it is skipped when no part of it lies on the screen. A view that was never laid
		// out has width 0 and is still walked, so texts also works on trees that were never
		// measured.
		if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
