/*
 * Sends user-account requests to usersService, using the enum name as the method; modifyPassWord
 * is the only one. execute takes the user name, the current password and the new password. On
 * success, a ChangePwdActivity context gets closeActivity with the result.
 */
package com.galrorio.net.main.task;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galrorio.net.base.BaseTask;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.main.activity.ChangePwdActivity;
import com.galrorio.net.util.EncodeString;
import com.galrorio.net.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class UsersTask extends BaseTask<String, Integer, ReObject> {
	
	public enum UsersMethodType {modifyPassWord};
	
	private Fragment fragment;
	private UsersMethodType methodType;

	public UsersTask(Context ctx,Fragment fragment,UsersMethodType methodType,boolean isShowProgress) {
		this.ctx = ctx;
		this.fragment=fragment;
		this.methodType=methodType;
		this.isShowProgress=isShowProgress;
	}

	@Override
	protected ReObject doInBackground(String... params) {
		String apiUrl = buildApiUrl("usersService",methodType.toString());
		Map<String, String> mapParams = new HashMap<String, String>();
		if(UsersMethodType.modifyPassWord==methodType){
			mapParams.put("userName", params[0]);
			// The current password is sent as an MD5 hash; the new password is sent as given.
			mapParams.put("userPwd", EncodeString.encodeByMD5(params[1]));
			mapParams.put("newUserPwd", params[2]);
		}
		ReObject ro = NetUtil.send(apiUrl, mapParams);
		return ro;
	}

	@Override
	protected void onPostExecute(ReObject ro) {
		// Failures, and contexts that are not a ChangePwdActivity, get no response here.
		if(ctx!=null&&isSuccess(ro)&&ctx instanceof ChangePwdActivity){
			((ChangePwdActivity) ctx).closeActivity(ro);
		}
	}
}
