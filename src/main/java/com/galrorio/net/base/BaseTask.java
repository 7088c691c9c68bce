/*
 * AsyncTask base that gives subclasses a context, a progress flag, a builder for API query strings
 * and success tests for both reply types.
 */
package com.galrorio.net.base;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context ctx;

	protected boolean isShowProgress;

	/**
	 * 接口地址的参数部分，接在Constants.BASE_URL（以"accept.do?"结尾）之后
	 */
	public static String buildApiUrl(String service, String method) {
		// Values are joined as given; for example, ("versionService", "getLatestVersion") gives
		// service=versionService&method=getLatestVersion.
		return "service=" + service + "&method=" + method;
	}

	protected boolean isSuccess(ReObject ro) {
		return ro != null && ro.getSuccess();
	}

	/**
	 * @return 返回码，ro为null时为-1；大于0表示成功
	 */
	protected int isSuccess(ReturnMap ro) {
		return ro == null ? -1 : ro.getCode();
	}
}
