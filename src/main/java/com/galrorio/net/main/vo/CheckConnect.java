/*
 * Bean that pairs a server URL with its measured delay, both kept as text.
 */
package com.galrorio.net.main.vo;

/**
 * 服务器地址及其ping平均延时
 */
public class CheckConnect {

	private String delay;

	private String url;

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
