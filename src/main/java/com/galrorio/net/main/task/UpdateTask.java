/*
 * Asks the server for the latest version in the background. Back on the UI thread it compares
 * versionCode with the installed code and, only when the server's is newer, offers a dialog that
 * opens the download URL in a browser. A failed reply, a reply that is not an object, or a package
 * name that cannot be resolved all end without any message.
 */
package com.galrorio.net.main.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.base.BaseTask;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.util.IntentUtil;
import com.galrorio.net.util.NetUtil;

/**
 * 检查更新：服务端返回 {versionCode, versionName, downloadUrl}，版本号大于已安装的才提示下载
 */
public class UpdateTask extends BaseTask<String, Integer, ReObject> {

	public UpdateTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected ReObject doInBackground(String... params) {
		return NetUtil.send(buildApiUrl("versionService", "getLatestVersion"), null);
	}

	@Override
	protected void onPostExecute(ReObject ro) {
		// isSuccess runs first, so getContent is never called on a null reply.
		if (!isSuccess(ro) || !(ro.getContent() instanceof JSONObject)) {
			return;
		}
		JSONObject version = (JSONObject) ro.getContent();
		int installedCode;
		try {
			installedCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// A missing versionCode reads as 0 and never opens the dialog. For example, server 12
		// against installed 11 shows it, while 11 against 11 does not.
		if (version.getIntValue("versionCode") <= installedCode) {
			return;
		}
		// Declared final so the click listener can capture it.
		final String downloadUrl = version.getString("downloadUrl");
		new AlertDialog.Builder(ctx)
				.setTitle("发现新版本")
				.setMessage("新版本：" + version.getString("versionName") + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IntentUtil.openUrlInBrowser(ctx, downloadUrl);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
