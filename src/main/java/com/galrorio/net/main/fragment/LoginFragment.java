/*
 * Restores a login form from stored preferences and submits it. When the view is created, stored
 * flags decide two things: whether the saved user name and password are filled in, and whether a
 * login starts at once. If no login starts, the host activity is asked to drop its splash screen.
 * Submitting hands both fields to LoginTask, then saves the two checkbox flags, and saves the
 * credentials too when either flag is on. The host activity must implement IShowMainUI.
 */
package com.galrorio.net.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.net.base.IShowMainUI;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.ChangePwdActivity;
import com.galrorio.net.main.activity.IpPortActivity;
import com.galrorio.net.main.task.LoginTask;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginFragment extends Fragment {
	@ViewInject(R.id.edtUcode)
	private EditText edtUcode;
	@ViewInject(R.id.edtPassword)
	private EditText edtPassword;
	@ViewInject(R.id.btLogin)
	private Button btLogin;
	@ViewInject(R.id.btChangeIp)
	private TextView btChangeIp;
	@ViewInject(R.id.cb_remeberpassword)
	private CheckBox cbRemeberPassword;
	@ViewInject(R.id.cb_auto_sign_in)
	private CheckBox cbAutoSignIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_login, container,
				false);
		// Injection must come before initView, because initView reads and sets the injected
		// fields.
		ViewUtils.inject(this, view);
		this.initView();
		return view;
	}

	private void initView() {
		String savePassword = Util.readFromSHA(getActivity(), "savePassword",
				"0");
		String userName = Util.readFromSHA(getActivity(), "userName", "tom");
		String password = Util.readFromSHA(getActivity(), "password", "123");
		String autoSignIn = Util.readFromSHA(getActivity(), "autoSignIn", "0");
		// Flags are stored as "1" or "0"; any other value, including the "0" default, leaves the
		// form empty.
		if ("1".equals(savePassword)) {
			edtUcode.setText(userName);
			edtPassword.setText(password);
			cbRemeberPassword.setChecked(true);
		}

		if ("1".equals(autoSignIn)) {
			cbAutoSignIn.setChecked(true);
			// This runs after the fields are filled above, so the automatic login submits the
			// saved credentials. Because doLogin stores savePassword as "1" whenever auto sign-in
			// is on, a saved autoSignIn of "1" always comes with filled fields.
			this.doLogin(null);
		}else{
			((IShowMainUI) this.getActivity()).removeSplashScreen();
		}

	}

	@OnClick(R.id.btChangeIp)
	public void onBtChangeIpClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), IpPortActivity.class);
		this.getActivity().startActivity(intent);
	}

	@OnClick(R.id.btChangePwd)
	public void onChangePwdClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), ChangePwdActivity.class);
		this.getActivity().startActivity(intent);
	}

	@OnClick(R.id.btLogin)
	public void doLogin(View v) {
		String userName = this.edtUcode.getText().toString();
		String password = this.edtPassword.getText().toString();
		if (Constants.IS_DEBUG) {

		} else {
			// Both fields must be non-empty; a blank field only shows a toast, and no task starts
			// and nothing is saved.
			if (userName == null || "".equals(userName) || password == null
					|| "".equals(password)) {
				Toast.makeText(this.getActivity(), "用户名密码不能为空！",
						Toast.LENGTH_LONG).show();
			} else {
				// The task runs asynchronously, so the preference writes below happen before the
				// login outcome is known.
				LoginTask loginTask = new LoginTask(this.getActivity());
				String[] param = { userName, password };
				loginTask.execute(param);

				String autoSignIn = this.cbAutoSignIn.isChecked() ? "1" : "0";
				String savePassword = this.cbRemeberPassword.isChecked() ? "1"
						: "0";
				// Auto sign-in needs the stored credentials, so it forces remember-password on.
				// For example, auto checked and remember unchecked saves savePassword "1" and
				// autoSignIn "1".
				if ("1".equals(autoSignIn)) {
					savePassword = "1";
				}

				Util.writeToSHA(this.getActivity(), new String[] {
						"savePassword", "autoSignIn" }, new String[] {
						savePassword, autoSignIn });
				// With both boxes off, only the flags are rewritten. Older stored credentials
				// stay, but they are no longer shown because savePassword is now "0".
				if (autoSignIn.equals("1") || savePassword.equals("1")) {
					Util.writeToSHA(this.getActivity(), new String[] {
							"userName", "password" }, new String[] { userName,
							password });
				}
			}
		}
	}
}
