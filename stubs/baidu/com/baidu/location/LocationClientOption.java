// Stand-in for the Baidu location device: hands on Android LocationManager fixes, written from this app's calls.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Fixes are handed on in the device's own coordinates; no conversion is made. */
	public void setCoorType(String coorType) {
	}

	/** The stand-in has no address lookup. */
	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	/** The least time in ms between two fixes. */
	public void setScanSpan(int scanSpan) {
		// Unlike Baidu, spans under 1000 ms still repeat fixes.
		this.scanSpan = scanSpan;
	}
}
