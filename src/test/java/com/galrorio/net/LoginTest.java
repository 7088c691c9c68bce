/*
 * Drives LoginFragment, ChangePwdActivity and IpPortActivity inside a loaded HomeActivity, against
 * the test server's user accounts. A successful login fills GalrorioApplication.currentUser and
 * adds a second MainFragment. The remember and auto-sign-in boxes store credentials that a freshly
 * shown LoginFragment reads back. Password changes and a saved server address change what later
 * requests do, so each test acts and then waits on a toast, on currentUser or on an activity
 * finishing.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.ChangePwdActivity;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.activity.IpPortActivity;
import com.galrorio.net.main.fragment.LoginFragment;
import com.galrorio.net.main.fragment.MainFragment;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginTest extends AppTestBase {

	/**
	 * Assigned at the start of every test; the helpers below read it, so they must not run before
	 * launchLoaded.
	 */
	private HomeActivity home;

	@Before
	public void loggedOut() {
		// currentUser is static and outlives a test, so it is cleared first; otherwise loginAs's
		// wait and the null checks would see an earlier test's user.
		GalrorioApplication.currentUser = null;
	}

	/** Shows a LoginFragment in HomeActivity, as a caller of the fragment would. */
	private LoginFragment showLogin() {
		LoginFragment login = new LoginFragment();
		// executePendingTransactions runs the commit at once, so the fragment's view exists when
		// the caller fills its fields.
		home.getSupportFragmentManager().beginTransaction().add(R.id.frame_main, login).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		return login;
	}

	private static void set(Object holder, int id, String text) {
		edit(holder, id).setText(text);
	}

	private static EditText edit(Object holder, int id) {
		// Works for an Activity or a support Fragment; a Fragment must already have its view, or
		// getView() returns null and this throws.
		return (EditText) (holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Fragment) holder).getView().findViewById(id));
	}

	private static void login(LoginFragment login, String user, String pwd) {
		set(login, R.id.edtUcode, user);
		set(login, R.id.edtPassword, pwd);
		// The click only starts the request; callers that need the outcome wait with waitFor or
		// settle.
		login.getView().findViewById(R.id.btLogin).performClick();
	}

	private void loginAs(LoginFragment login, String user, String pwd) {
		login(login, user, pwd);
		// Waits on currentUser, which only a successful login sets; a refused login makes this
		// wait time out.
		waitFor("login", () -> GalrorioApplication.currentUser != null);
	}

	/** Lets the running tasks finish and their results reach the main thread. */
	private void settle() {
		// Order matters: the background tasks finish first, then idling the main looper delivers
		// the results they posted.
		drainTasks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int mainFragments() {
		int n = 0;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// Counts MainFragment instances; the tests expect one before login and two after it.
			n += f instanceof MainFragment ? 1 : 0;
		}
		return n;
	}

	private <T extends Activity> T open(LoginFragment login, int button, Class<T> type) {
		login.getView().findViewById(button).performClick();
		// In Robolectric the click only records the intent; the same intent then builds and sets
		// up the real activity so its fields can be typed into.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void knownUserLogsInAndShowsMainUI() {
		home = launchLoaded();
		LoginFragment login = showLogin();
		assertEquals(1, mainFragments());
		loginAs(login, "admin", "123456");
		assertEquals("admin", GalrorioApplication.currentUser.getUserName());
		assertEquals("管理员", GalrorioApplication.currentUser.getPersonName());
		assertEquals(2, mainFragments());
	}

	@Test
	public void emptyFieldSendsNothingAndWrongPasswordToastsServerReason() {
		home = launchLoaded();
		LoginFragment login = showLogin();
		login(login, "", "123456");
		// settle lets any request the click might have started complete, so the missing
		// unknown-user toast shows no request was sent for the empty name.
		settle();
		assertEquals("用户名密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("用户不存在"));
		login(login, "admin", "654321");
		waitFor("reason toast", () -> ShadowToast.showedToast("用户名或密码错误"));
		assertNull(GalrorioApplication.currentUser);
		assertEquals(1, mainFragments());
	}

	@Test
	public void rememberedPasswordFillsInAndAutoSignInLogsInAtOnce() {
		home = launchLoaded();
		LoginFragment login = showLogin();
		((CheckBox) login.getView().findViewById(R.id.cb_remeberpassword)).setChecked(true);
		loginAs(login, "zhangsan", "zs2024");
		// Clearing currentUser makes the next LoginFragment behave as on a fresh start, using only
		// what was saved.
		GalrorioApplication.currentUser = null;
		login = showLogin();
		assertEquals("zhangsan", edit(login, R.id.edtUcode).getText().toString());
		assertEquals("zs2024", edit(login, R.id.edtPassword).getText().toString());
		assertTrue(((CheckBox) login.getView().findViewById(R.id.cb_remeberpassword)).isChecked());
		settle();
		// With remember-password alone, the saved fields are filled in but nothing signs in, even
		// after every task has run.
		assertNull(GalrorioApplication.currentUser);

		((CheckBox) login.getView().findViewById(R.id.cb_auto_sign_in)).setChecked(true);
		loginAs(login, "lisi", "ls2024");
		// The saved flag reads "1" once auto sign-in was used; "0" is the default passed for when
		// nothing is stored.
		assertEquals("1", Util.readFromSHA(home, "savePassword", "0"));
		GalrorioApplication.currentUser = null;
		login = showLogin();
		assertTrue(((CheckBox) login.getView().findViewById(R.id.cb_auto_sign_in)).isChecked());
		// The new fragment logs in by itself from the stored credentials; no button is clicked.
		waitFor("auto sign-in", () -> GalrorioApplication.currentUser != null);
		assertEquals("lisi", GalrorioApplication.currentUser.getUserName());
	}

	@Test
	public void changedPasswordLogsInAndOldOneNoLonger() {
		home = launchLoaded();
		LoginFragment login = showLogin();
		ChangePwdActivity change = open(login, R.id.btChangePwd, ChangePwdActivity.class);
		set(change, R.id.userNameET, "admin");
		set(change, R.id.oldPwdET, "123456");
		set(change, R.id.newPwdET, "abc789");
		set(change, R.id.newPwdConfirmET, "");
		// The empty confirmation field is rejected locally with a toast.
		change.findViewById(R.id.confirmTV).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		set(change, R.id.newPwdConfirmET, "abc780");
		change.findViewById(R.id.confirmTV).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// settle gives any request the chance to run; the activity still being open shows the
		// mismatch sent nothing that closed it.
		settle();
		assertFalse(change.isFinishing());

		set(change, R.id.newPwdConfirmET, "abc789");
		change.findViewById(R.id.confirmTV).performClick();
		// The activity finishes only after the change is accepted; after that the old password is
		// refused and the new one works.
		waitFor("closed", change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		login(login, "admin", "123456");
		waitFor("refusal", () -> ShadowToast.showedToast("用户名或密码错误"));
		loginAs(login, "admin", "abc789");
	}

	@Test
	public void savedServerAddressTakesTheNextRequests() throws Exception {
		home = launchLoaded();
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, read back below; the handler records every
		// request path and answers with a failure whose content text should appear as a toast.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			byte[] body = "{\"success\":false,\"content\":\"second server\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		try {
			String port = "" + other.getAddress().getPort();
			LoginFragment login = showLogin();
			IpPortActivity ip = open(login, R.id.btChangeIp, IpPortActivity.class);
			String current = "" + server.port();
			// IpPortActivity opens filled with the current addresses: the loopback host and the
			// main test server's port, for both server and file server.
			assertEquals("127.0.0.1", edit(ip, R.id.txtIp).getText().toString());
			assertEquals(current, edit(ip, R.id.txtPort).getText().toString());
			assertEquals("127.0.0.1", edit(ip, R.id.fileServerIPEt).getText().toString());
			assertEquals(current, edit(ip, R.id.fileServerPortEt).getText().toString());
			set(ip, R.id.txtPort, port);
			set(ip, R.id.fileServerPortEt, port);
			ip.findViewById(R.id.confirmTV).performClick();
			assertTrue(ip.isFinishing());
			// Confirming applies the new addresses at once: the upload URL already uses the second
			// server's port.
			assertTrue(Constants.FILE_UPLOAD_URL.startsWith("http://127.0.0.1:" + port + "/"));

			login(login, "admin", "123456");
			waitFor("answer of the second server", () -> ShadowToast.showedToast("second server"));
			// The first request the second server saw is the login query, so the login went to the
			// newly saved address.
			assertEquals("/" + Constants.SERVER_CTX_NAME + "/accept.do?service=usersService&method=queryUsersByUserNameAndPwd", asked.get(0));

			// at the next start the saved file server stays, the server comes from the config again
			Constants.reGenConstants();
			assertEquals(port, Constants.FILE_SERVER_PORT);
			assertEquals(current, Constants.SERVER_PORT);
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			other.stop(0);
		}
	}
}
