/*
 * Serializable holder for one entry under an AirInfo: an Integer itemId, the airId it belongs to,
 * and the strings aqi, time, zywrw and kqzl. It has getters and setters only, so aqi and time stay
 * text and any numeric or date parsing happens in callers.
 */
package com.galrorio.net.main.vo;

import java.io.Serializable;

public class AirInfoItem implements Serializable {
	private static final long serialVersionUID = -4664599254149407444L;

	/**
	 * Boxed Integer, so it is null until set.
	 */
	private Integer itemId;

	private String airId;
	
	private String aqi;
	
	private String time;
	
	private String zywrw;
	
	private String kqzl;

	public Integer getItemId() {
		return itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getZywrw() {
		return zywrw;
	}

	public void setZywrw(String zywrw) {
		this.zywrw = zywrw;
	}

	public String getKqzl() {
		return kqzl;
	}

	public void setKqzl(String kqzl) {
		this.kqzl = kqzl;
	}

}
