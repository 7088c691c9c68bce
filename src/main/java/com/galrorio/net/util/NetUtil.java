/*
 * Sends form-encoded POST requests and turns the JSON answer into a ReObject or, for the MVC
 * endpoint, a ReturnMap. Non-200 statuses and thrown exceptions become error objects from
 * makeErrorJson or makeErrorJsonMVC. Both send variants block the calling thread, and each uses
 * its own DefaultHttpClient that is shut down afterwards. uploadFile instead hands a multipart
 * upload to xUtils HttpUtils, with the map in the query string, and returns at once while the
 * callback gets the outcome.
 */
package com.galrorio.net.util;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.base.ReturnMap;
import com.galrorio.net.util.callback.FileUploadRequestCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络通讯用的类
 */
public class NetUtil {
	public static int FILE_UPLOAD = 99;

	public static ReObject send(String apiUrl, Map<String, String> fparams) {
		return send(Constants.BASE_URL, apiUrl, fparams);
	}

	// 数据mvc
		public static ReturnMap sendMVCGetData(String apiUrl, Map<String, String> fparams) {
			// Same flow as send, but against Constants.BASE_URL_MVC_GETDATA, and the answer is
			// parsed into a ReturnMap.
			return sendMVC(Constants.BASE_URL_MVC_GETDATA, apiUrl, fparams);
		}
	/**
	 * @see 发送一个post请求到服务器。并立即返回服务器端返回的结果 url 请求到的入口url，如 /UserAction_getUserId!请求 fParames
	 *      参数，如果没有直接传null
	 * **/

	public static ReObject send(String baseUrl, String apiUrl,
			Map<String, String> fparams) {
		String url = baseUrl + apiUrl;
		if (apiUrl.startsWith("http://")) {
			url = apiUrl;
		}
		long startTime = System.currentTimeMillis();
		System.out.println(url);
		HttpPost post = new HttpPost(url);
		List<NameValuePair> params = fillParams(fparams);
		ReObject ro;
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		try {
			// A null map gives null params, so the POST goes out with no body; an empty map still
			// sends an empty form entity.
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}

			HttpResponse httpResponse = defaultHttpClient.execute(post);

			// Only status 200 is parsed. Any other, for example 500, yields an error ReObject
			// whose content ends with that code.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// Text before the first '{' is dropped, so "ok{...}" parses as "{...}". If there
				// is no '{', substring(-1) throws and the catch below returns the network error
				// object.
				if (!(result.startsWith("{") || result.startsWith("["))) {
					result = result.substring(result.indexOf("{"));
				}
				ro = JSONObject.parseObject(result, ReObject.class);
			} else {
				ro = makeErrorJson("服务端出错：" + httpResponse.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			// Any exception, from connecting through JSON parsing, reaches the caller as a
			// ReObject with success false and this message.
			ro = makeErrorJson("请检查网络");
			e.printStackTrace();
		}
		// Released on every path, including a failed request or an unreadable answer.
		defaultHttpClient.getConnectionManager().shutdown();
		long endTime = System.currentTimeMillis();
		// Logs the elapsed time in seconds with millisecond precision, so 1234 ms logs "1.234".
		Log.e("网络访问时间", (endTime - startTime) / 1000.0 + "");
		return ro;
	}
	public static ReturnMap sendMVC(String baseUrl, String apiUrl,
			Map<String, String> fparams) {
		String url = baseUrl + apiUrl;
		if (apiUrl.startsWith("http://")) {
			url = apiUrl;
		}
		long startTime = System.currentTimeMillis();
		System.out.println(url);
		HttpPost post = new HttpPost(url);
		List<NameValuePair> params = fillParams(fparams);
		ReturnMap ro;
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		try {
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}

			HttpResponse httpResponse = defaultHttpClient.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (!(result.startsWith("{") || result.startsWith("["))) {
					result = result.substring(result.indexOf("{"));
				}
				ro = JSONObject.parseObject(result, ReturnMap.class);
			} else {
				ro = makeErrorJsonMVC("服务端出错：" + httpResponse.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			ro = makeErrorJsonMVC("请检查网络");
			e.printStackTrace();
		}
		// Released on every path, including a failed request or an unreadable answer.
		defaultHttpClient.getConnectionManager().shutdown();
		long endTime = System.currentTimeMillis();
		Log.e("网络访问时间", (endTime - startTime) / 1000.0 + "");
		return ro;
	}
	/**
	 * Error form for the MVC path: code -1 marks the failure and msg holds the text.
	 */
	public static ReturnMap makeErrorJsonMVC(String eMessage) {
		ReturnMap ro = new ReturnMap();
		ro.setCode(-1);
		ro.setMsg(eMessage);
		return ro;
	}
	/**
	 * The file goes as the multipart body part "file", and the other values are carried in the URL
	 * query. A null map uploads to the bare FILE_UPLOAD_URL.
	 */
	public static void uploadFile(File file, Map<String, String> fmapParams,
			FileUploadRequestCallBack fileUploadCallback) {

		RequestParams params = new RequestParams(); // 默认编码UTF-8
		String queryUrl = genParamUrl(fmapParams);

		params.addBodyParameter("file", file);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.FILE_UPLOAD_URL + queryUrl,
				params, fileUploadCallback);

	}

	/**
	 * post请求发送到服务器发生错误时，返回的封装json数据。
	 */
	public static ReObject makeErrorJson(String eMessage) {
		ReObject ro = new ReObject();
		ro.setSuccess(false);
		ro.setContent(eMessage);
		return ro;
	}

	/**
	 * Copies each entry into rp as a body parameter and logs them joined as "key:value-----"; a
	 * null map adds nothing.
	 */
	public static void fillParams(RequestParams rp,
			Map<String, String> fMapParams) {
		if (fMapParams != null) {
			Set<String> keys = fMapParams.keySet();
			String s = "";
			for (String kyeItem : keys) {
				s += kyeItem + ":" + fMapParams.get(kyeItem) + "-----";
				rp.addBodyParameter(kyeItem, fMapParams.get(kyeItem));
			}
			Log.e("ffffffffffffff--upload", s);
		}

	}

	/**
	 * Builds "?k1=v1&k2=v2&" with the values URL-encoded and the trailing '&' kept, so {a=1} gives
	 * "?a=1&". A null map gives "".
	 */
	public static String genParamUrl(Map<String, String> fMapParams) {
		if (fMapParams != null) {
			Set<String> keys = fMapParams.keySet();
			String s = "?";
			for (String kyeItem : keys) {
				s = s + kyeItem + "=" + Uri.encode(fMapParams.get(kyeItem)) + "&";
			}
			Log.e("ffffffffffffff--upload", s);
			return s;
		} else
			return "";
	}

	/**
	 * 将map里面的东西生成参数org.apache.http.NameValuePair
	 * 
	 * @param fMapParams
	 * @return
	 */
	public static List<NameValuePair> fillParams(
			Map<String, String> fMapParams) {
		// A null map returns null, which send and sendMVC read as no body. Each key becomes one
		// pair, in the map's iteration order.
		List<NameValuePair> params = null;
		if (fMapParams == null) {
			return null;
		}
		 else {
			params = new ArrayList<NameValuePair>();
			Set<String> keys = fMapParams.keySet();
			for (String kyeItem : keys) {
				params.add(new BasicNameValuePair(kyeItem, fMapParams
						.get(kyeItem)));
			}

		}
		return params;
	}

	/**
	 * Converts each element with getString into an array of the same size. An element that throws
	 * leaves its slot null, and the loop goes on.
	 */
	public static String[] jsonToArray(JSONArray json) {
		String[] ms = new String[json.size()];
		for (int i = 0; i < json.size(); i++) {
			try {
				ms[i] = json.getString(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ms;
	}

}
