package com.galrorio.net.main.vo;

import java.io.Serializable;

/**
 * 站点某一时刻的AQI：aqi与mainFouls由HomeActivity按各分指数算出
 */
public class AQIEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaname;

	private int aqi;

	private String mainFouls;

	private String datetime;

	private String pm25;

	private String pm10;

	private String no2;

	private String so2;

	private String o3;

	private String co;

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public int getAqi() {
		return aqi;
	}

	public void setAqi(int aqi) {
		this.aqi = aqi;
	}

	public String getMainFouls() {
		return mainFouls;
	}

	public void setMainFouls(String mainFouls) {
		this.mainFouls = mainFouls;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getPm10() {
		return pm10;
	}

	public void setPm10(String pm10) {
		this.pm10 = pm10;
	}

	public String getNo2() {
		return no2;
	}

	public void setNo2(String no2) {
		this.no2 = no2;
	}

	public String getSo2() {
		return so2;
	}

	public void setSo2(String so2) {
		this.so2 = so2;
	}

	public String getO3() {
		return o3;
	}

	public void setO3(String o3) {
		this.o3 = o3;
	}

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}
}
