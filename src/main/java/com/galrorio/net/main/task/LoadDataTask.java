/*
 * Fetches data from the airInfo endpoint named after the method type and routes the result on the
 * main thread. getAirInfo results go to HomeActivity, and getLastReportNew results go to the month
 * or week report fragment that started the task. The constructor stores the context, fragment,
 * method and whether BaseTask shows progress.
 */
package com.galrorio.net.main.task;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.BaseTask;
import com.galrorio.net.base.ReturnMap;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.fragment.MonthReportFragment;
import com.galrorio.net.main.fragment.WeekReportFragment;
import com.galrorio.net.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class LoadDataTask extends BaseTask<String, Integer, ReturnMap> {
	
	public enum LoadDataMethodType {getAirInfo,getLastReportNew};
	
	private Fragment fragment;
	private LoadDataMethodType methodType;

	public LoadDataTask(Context ctx,Fragment fragment,LoadDataMethodType methodType,boolean isShowProgress) {
		this.ctx = ctx;
		this.fragment=fragment;
		this.methodType=methodType;
		this.isShowProgress=isShowProgress;
	}

	@Override
	protected ReturnMap doInBackground(String... params) {
		// Example: getLastReportNew gives "airInfo/getLastReportNew.action".
		String apiUrl =("airInfo/"+methodType.toString()+".action");
		Map<String, String> mapParams = new HashMap<String, String>();
		if(methodType==LoadDataMethodType.getLastReportNew){
			// For this method, execute must be passed the news type id as its first argument.
			mapParams.put("newsTypeId", params[0]);
		}
		ReturnMap ro = NetUtil.sendMVCGetData(apiUrl, mapParams);
		return ro;
	}

	@Override
	protected void onPostExecute(ReturnMap ro) {
		// HomeActivity receives a getAirInfo result before the success check, so it also gets
		// failed results.
		if(ctx!=null&&ctx instanceof HomeActivity&&LoadDataMethodType.getAirInfo==methodType){
			((HomeActivity) ctx).handleResult(ro);
		}
		if (isSuccess(ro) > 0) {
			if(methodType==LoadDataMethodType.getLastReportNew){
				if(fragment!=null&&fragment instanceof MonthReportFragment){
					((MonthReportFragment)fragment).handleResult(ro);
				}
				if(fragment!=null&&fragment instanceof WeekReportFragment){
					((WeekReportFragment)fragment).handleResult(ro);
				}
			}
			
		}else{
			// On failure the server message is shown, or an empty toast if there is none; the
			// application context is used when no context was given.
			String s=ro.getMsg()==null?"":ro.getMsg();
			if(ctx==null){
				ctx=GalrorioApplication.instance;
			}
			Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
		}
	}
}
