/*
 * Screen that shows and edits the main server and file server addresses held in Constants. Confirm
 * writes all four values into Constants, saves only the file server pair to preferences, and then
 * rebuilds the derived constants before closing.
 */
package com.galrorio.net.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galrorio.net.base.BaseActivity;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 服务器地址设置：文件服务器地址保存后由Constants.reGenConstants读取
 */
public class IpPortActivity extends BaseActivity {

	@ViewInject(R.id.txtIp)
	private EditText txtIp;

	@ViewInject(R.id.txtPort)
	private EditText txtPort;

	@ViewInject(R.id.fileServerIPEt)
	private EditText fileServerIPEt;

	@ViewInject(R.id.fileServerPortEt)
	private EditText fileServerPortEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ip_setting);
		ViewUtils.inject(this);
		// Each field starts from the current static value.
		txtIp.setText(Constants.SERVER_IP);
		txtPort.setText(Constants.SERVER_PORT);
		fileServerIPEt.setText(Constants.FILE_SERVER_IP);
		fileServerPortEt.setText(Constants.FILE_SERVER_PORT);
	}

	@OnClick(R.id.confirmTV)
	public void onConfirmClick(View view) {
		String fileIp = fileServerIPEt.getText().toString().trim();
		String filePort = fileServerPortEt.getText().toString().trim();
		// The main server IP and port change only in memory, so they revert on the next launch
		// unless something else stores them.
		Constants.SERVER_IP = txtIp.getText().toString().trim();
		Constants.SERVER_PORT = txtPort.getText().toString().trim();
		Constants.FILE_SERVER_IP = fileIp;
		Constants.FILE_SERVER_PORT = filePort;
		Util.writeToSHA(this, new String[] { "fileServerIp", "fileServerPort" }, new String[] { fileIp, filePort });
		// Runs after the static fields change, so anything derived from them picks up the new
		// values; calling it earlier would rebuild from the old ones.
		Constants.reBuildConstants();
		Toast.makeText(this, "设置已保存", Toast.LENGTH_SHORT).show();
		finish();
	}
}
