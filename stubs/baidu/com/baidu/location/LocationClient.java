// Stand-in for the Baidu location device: hands on Android LocationManager fixes, written from this app's calls.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener deviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Asks GPS (if the option opens it) and the network provider, where present and enabled. */
	public void start() {
		if (started) return;
		started = true;
		List<String> providers = new ArrayList<String>();
		if (option.openGps) providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		for (String provider : providers) {
			try {
				if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
					// Fixes come only from Android's providers that are enabled when start runs,
					// while Baidu's client also locates through its own network service.
					locationManager.requestLocationUpdates(provider, option.scanSpan, 0, deviceListener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				// No location permission: no fixes come.
			}
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(deviceListener);
	}

	public boolean isStarted() {
		return started;
	}
}
