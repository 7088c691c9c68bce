/*
 * Adds an overall index and the names of the main pollutants to NDEntity's fields; it stays
 * Serializable with its own version id.
 */
package com.galrorio.net.main.vo;

/**
 * 站点某一时刻的AQI：aqi与mainFouls由HomeActivity按各分指数算出，其余字段同NDEntity（此处为分指数）
 */
public class AQIEntity extends NDEntity {

	private static final long serialVersionUID = 1L;

	private int aqi;

	private String mainFouls;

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
}
