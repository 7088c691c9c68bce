/*
 * Screen that collects a user name, the old password and the new password twice, checks them
 * locally, and hands the change to a UsersTask. On success the task calls closeActivity. The user
 * name is prefilled from the signed-in user when there is one; otherwise it starts empty.
 */
package com.galrorio.net.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.BaseActivity;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.task.UsersTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity {

	@ViewInject(R.id.userNameET)
	private EditText userNameET;

	@ViewInject(R.id.oldPwdET)
	private EditText oldPwdET;

	@ViewInject(R.id.newPwdET)
	private EditText newPwdET;

	@ViewInject(R.id.newPwdConfirmET)
	private EditText newPwdConfirmET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_modify_pwd);
		// Must follow setContentView, because the annotated fields are looked up in the inflated
		// layout and stay null until then.
		ViewUtils.inject(this);
		if (GalrorioApplication.currentUser != null) {
			userNameET.setText(GalrorioApplication.currentUser.getUserName());
		}
	}

	@OnClick(R.id.confirmTV)
	public void onConfirmClick(View view) {
		String userName = userNameET.getText().toString().trim();
		String oldPwd = oldPwdET.getText().toString().trim();
		String newPwd = newPwdET.getText().toString().trim();
		String newPwdConfirm = newPwdConfirmET.getText().toString().trim();
		// Values are trimmed first, so a field that holds only spaces counts as empty, and
		// passwords lose any leading or trailing spaces.
		if ("".equals(userName) || "".equals(oldPwd) || "".equals(newPwd) || "".equals(newPwdConfirm)) {
			Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the two new entries are compared; the old password is checked by the server, not
		// here.
		if (!newPwd.equals(newPwdConfirm)) {
			Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// Arguments are positional: user name, old password, new password.
		new UsersTask(this, null, UsersTask.UsersMethodType.modifyPassWord, true).execute(userName, oldPwd, newPwd);
	}

	/**
	 * 修改成功后由UsersTask调用
	 */
	public void closeActivity(ReObject ro) {
		Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}
