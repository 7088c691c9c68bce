/*
 * Serializable value holder for one air record: an airId, a Date, four string fields (fx, wd, tq,
 * fl) and a list of AirInfoItem entries. It has plain getters and setters only, with no validation
 * or defaults.
 */
package com.galrorio.net.main.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AirInfo implements Serializable {
	/**
	 * Fixed serial version lets compatible field changes still read older serialized objects;
	 * changing it makes those objects fail to deserialize.
	 */
	private static final long serialVersionUID = 5943518626110996106L;

	private String airId;

	private Date nowDate;
	
	private String fx;
	
	private String wd;
	
	private String tq;
	
	private String fl;
	
	/**
	 * Stored exactly as passed to setAiis; each item carries its own airId, which nothing here
	 * keeps in step with this record's airId.
	 */
	private List<AirInfoItem> aiis;
	
	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public Date getNowDate() {
		return nowDate;
	}

	public void setNowDate(Date nowDate) {
		this.nowDate = nowDate;
	}

	public String getFx() {
		return fx;
	}

	public void setFx(String fx) {
		this.fx = fx;
	}

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}

	public String getTq() {
		return tq;
	}

	public void setTq(String tq) {
		this.tq = tq;
	}

	public String getFl() {
		return fl;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}

	public List<AirInfoItem> getAiis() {
		return aiis;
	}

	public void setAiis(List<AirInfoItem> aiis) {
		this.aiis = aiis;
	}
}
