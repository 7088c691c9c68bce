/*
 * Column entry set once in its constructor; only the name can be read back.
 */
package com.galrorio.net.main.vo;

/**
 * 首页顶部的站点栏目
 */
public class ChannelItem {

	private int id;

	private String name;

	private int orderId;

	private int selected;

	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}
}
