/*
 * Converts JSON arrays and reply content into typed Java objects.
 */
package com.galrorio.net.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.base.ReObject;

import java.util.List;

public class JsonUtil {

	/**
	 * array must not be null.
	 */
	public static <T> List<T> getListFromJson(JSONArray array, Class<T> clazz) {
		return array.toJavaList(clazz);
	}

	/**
	 * ReObject的content可能已是JSONObject，也可能是JSON字符串
	 */
	public static <T> T getSingleObjectFromJson(ReObject ro, Class<T> clazz) {
		Object content = ro.getContent();
		if (content == null) {
			return null;
		}
		if (content instanceof JSONObject) {
			return ((JSONObject) content).toJavaObject(clazz);
		}
		// Any other content is turned into text and parsed, so content that is neither an object
		// nor JSON text fails in the parser.
		return JSON.parseObject(content.toString(), clazz);
	}
}
