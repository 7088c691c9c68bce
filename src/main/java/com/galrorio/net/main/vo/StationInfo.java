/*
 * Serializable holder for a station: id, name, a map LatLng position, a map-visibility flag and a
 * distance value. The four-argument constructor sets all but distance.
 */
package com.galrorio.net.main.vo;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class StationInfo implements Serializable {
	private static final long serialVersionUID = -1901184329451711987L;

	private Integer stationId;
	
	private String stationName;
	
	/**
	 * LatLng comes from the Baidu map SDK and is held as a regular, non-transient field.
	 */
	private LatLng latlnf;
	
	private boolean showInMap;
	
	/**
	 * Neither constructor sets this, so it stays 0.0 until setDistance is called.
	 */
	private double distance;
	
	/**
	 * Leaves stationId, stationName and latlnf null and showInMap false.
	 */
	public StationInfo() {
		
	}

	public StationInfo(Integer stationId, String stationName, LatLng latlnf, boolean showInMap) {
		super();
		this.stationId = stationId;
		this.stationName = stationName;
		this.latlnf = latlnf;
		this.showInMap = showInMap;
	}

	public Integer getStationId() {
		return stationId;
	}

	public void setStationId(Integer stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public LatLng getLatlnf() {
		return latlnf;
	}

	public void setLatlnf(LatLng latlnf) {
		this.latlnf = latlnf;
	}

	public boolean isShowInMap() {
		return showInMap;
	}

	public void setShowInMap(boolean showInMap) {
		this.showInMap = showInMap;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
	
}
