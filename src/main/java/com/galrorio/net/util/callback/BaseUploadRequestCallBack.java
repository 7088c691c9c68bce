/*
 * Base for xUtils upload callbacks. When built with a context, it shows a horizontal
 * ProgressDialog driven from onLoading. It turns the server's JSON answer into a ReObject: failed
 * answers are toasted here, and only successful ones reach the subclass through
 * onSuccess(ReObject).
 */
package com.galrorio.net.util.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.util.NetUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 文件上传的callback基类，onLoadingUpdateUi可覆盖以更新ui，isCustLoadingMethodExecuted为true时不显示dialog。
 */
public abstract class BaseUploadRequestCallBack extends RequestCallBack<String> {
	private Context ctx;
	/**
	 * Created only in onStart and only when ctx is set, so without a context no dialog appears and
	 * every later pd call is skipped.
	 */
	ProgressDialog pd;

	public BaseUploadRequestCallBack() {
	}

	public BaseUploadRequestCallBack(Context ctx) {
		this.ctx = ctx;
	}

	protected boolean isCustLoadingMethodExecuted = false;

	@Override
	public void onStart() {
		if(ctx!=null){
			pd = new ProgressDialog(ctx);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// The hook runs on every progress tick, before the dialog handling and regardless of it.
		onLoadingUpdateUi(total, current, isUploading);
		if (!isCustLoadingMethodExecuted) {
			if (pd != null) {
				if (pd != null) {
					// The first tick sets max from total and shows the dialog; later ticks only
					// move the progress. For example, 512 of 2048 bytes shows "25%".
					if (!pd.isShowing()) {
						pd.setMax((int) total);
						pd.show();
					}
					pd.setProgress((int) current);
					String percentStr = current * 100L / total + "%";
					pd.setMessage(percentStr);
				}

			}
		}
	}

	/**
	 * 覆盖这个方法就可以更新ui了。
	 * 
	 * @param total
	 * @param current
	 * @param isUploading
	 */
	public void onLoadingUpdateUi(long total, long current, boolean isUploading) {

	}

	/**
	 * 解析上传结果，解析结果的规则是2级结构{success:boolean,content:any}
	 */
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (pd != null) {
			pd.dismiss();
		}
		ReObject ro;
		// Any answer not starting with '{' is treated as a network error and is not parsed.
		if (!responseInfo.result.startsWith("{")) {
			ro = NetUtil.makeErrorJson("请检查网络");
		} else {
			ro = JSONObject.parseObject(responseInfo.result,
					ReObject.class);
		}
		// On failure the content is toasted using ctx, or the application without one. The abstract
		// onSuccess(ReObject) runs only on success.
		if (!ro.getSuccess()) {// 如果返回失败
			String reason = ro.getContent().toString();
			Toast.makeText(ctx != null ? ctx : GalrorioApplication.instance, reason, Toast.LENGTH_LONG).show();
			// 如果返回数据是正常的，自定义处理
		} else {
			this.onSuccess(ro);
		}

	}

	public abstract void onSuccess(ReObject ro);

	@Override
	public void onFailure(HttpException error, String msg) {
		if (pd != null) {
			pd.dismiss();
		}
		// Uses the application instance, so this toast does not depend on ctx.
		Toast.makeText(GalrorioApplication.instance, "上传失败: " + msg,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Affects the dialog only if called before onStart, since pd is built there.
	 */
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

}
