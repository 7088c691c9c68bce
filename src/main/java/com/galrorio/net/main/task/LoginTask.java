/*
 * Logs in by sending the user name and an MD5 hash of the password to usersService. On success it
 * stores the returned user as GalrorioApplication.currentUser and asks the context to show the
 * main UI. execute needs the user name and the plain password, in that order.
 */
package com.galrorio.net.main.task;

import android.content.Context;
import android.widget.Toast;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.BaseTask;
import com.galrorio.net.base.IShowMainUI;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.util.EncodeString;
import com.galrorio.net.util.JsonUtil;
import com.galrorio.net.util.NetUtil;
import com.galrorio.net.util.vo.Users;

import java.util.HashMap;
import java.util.Map;

public class LoginTask extends BaseTask<String, Integer, ReObject> {
	private String password;
	public LoginTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected ReObject doInBackground(String... params) {
		String apiUrl = buildApiUrl("usersService","queryUsersByUserNameAndPwd");
		String userName = params[0];
		String password =params[1];
		// Kept for onPostExecute, where it is set on the returned user, since the request itself
		// carries only the hash.
		this.password=password;
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("userName", userName);
		mapParams.put("userPwd", EncodeString.encodeByMD5(password));
		ReObject ro = NetUtil.send(apiUrl, mapParams);
		return ro;
	}

	@Override
	protected void onPostExecute(ReObject ro) {
		if (isSuccess(ro)) {
			Users user=JsonUtil.getSingleObjectFromJson(ro, Users.class);
			user.setPassWord(password);
			// Set before showMainUI so the main UI can read it; the context must implement
			// IShowMainUI.
			GalrorioApplication.currentUser=user;
			((IShowMainUI)ctx).showMainUI();
		}else{
			// On failure, the text of the response content is shown in a long toast, using the
			// application context if none was given.
			String reason=ro.getContent().toString();
			if(ctx==null){
				ctx=GalrorioApplication.instance;
			}
			Toast.makeText(ctx, reason, Toast.LENGTH_LONG).show();
		}
	}
}
