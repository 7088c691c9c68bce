/*
 * Plain string scanning for report HTML: collecting the substrings between two markers, taking the
 * first such substring, and stripping tags down to text.
 */
package com.galrorio.net.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告HTML的文本处理
 */
public class Utils {

	/**
	 * 按文档顺序取出text中每一段位于start与end之间的内容，withTags为true时保留start和end。
	 * 例：getBetween("a<img src=\"/1.png\">b", "<img", ">", false) 得到 [ src="/1.png"]
	 */
	public static List<String> getBetween(String text, String start, String end, boolean withTags) {
		List<String> list = new ArrayList<String>();
		if (text == null) {
			return list;
		}
		int from = 0;
		while (true) {
			int s = text.indexOf(start, from);
			if (s < 0) {
				break;
			}
			// The end marker is searched only after the start marker, so a marker cannot close
			// itself. A start with no matching end stops the scan.
			int e = text.indexOf(end, s + start.length());
			if (e < 0) {
				break;
			}
			list.add(withTags ? text.substring(s, e + end.length()) : text.substring(s + start.length(), e));
			// Scanning resumes after the end marker, so matches never overlap.
			from = e + end.length();
		}
		return list;
	}

	/**
	 * text中第一段位于start与end之间的内容（不含start和end），找不到时返回null。
	 * 例：extract(" src=\"/1.png\" /", "src=\"", "\"") 得到 /1.png
	 */
	public static String extract(String text, String start, String end) {
		List<String> list = getBetween(text, start, end, false);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 去掉全部HTML标签，还原常用实体（&nbsp;为空格），并去掉首尾空白。
	 * 例：trimHtmlTag("<img src=\"/1.png\" /><p>第二段&nbsp;文字</p>") 得到 "第二段 文字"
	 */
	public static String trimHtmlTag(String html) {
		if (html == null) {
			return "";
		}
		// Tags are removed before entities are decoded, so &lt; becomes < afterwards and is not
		// stripped. &amp; is decoded last, so &amp;lt; becomes &lt; and not <.
		return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
	}
}
