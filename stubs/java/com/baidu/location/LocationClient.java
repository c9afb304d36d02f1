/*
 * Stand-in for Baidu's location SDK (com.baidu.location): hands location requests on to Android's
 * LocationManager (GPS and network providers) and reports each fix as a BDLocation to the
 * registered listeners, on the thread that called start(). Written for this project from its
 * callers; not Baidu's code.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the option, only openGps, scanSpan and disableCache are read; coorType, serviceName and
 * priority are ignored, so each fix carries Android's own latitude and longitude, not the
 * converted coordinates Baidu's SDK gives. A scanSpan of 0 still asks Android for continuous
 * updates, whereas Baidu treats a span under 1000 ms as a single fix.
 */
public class LocationClient {
	private LocationManager locationManager;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;
	private Location lastReported; // 上一次报出的位置

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始按option的间隔接收位置更新 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : getProviders()) {
			locationManager.requestLocationUpdates(provider, option.scanSpan, 0,
					updatesListener);
		}
	}

	/** 马上要一次位置：可以用缓存时报最后已知的位置，否则向各定位源要一次新位置 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		if (!option.disableCache) {
			Location last = null;
			for (String provider : getProviders()) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				report(last);
				return;
			}
		}
		for (String provider : getProviders()) {
			locationManager.requestSingleUpdate(provider, singleListener,
					Looper.myLooper());
		}
	}

	public void stop() {
		started = false;
		lastReported = null;
		locationManager.removeUpdates(updatesListener);
		locationManager.removeUpdates(singleListener);
	}

	/* 打开GPS时用GPS和网络定位，否则只用网络定位 */
	private List<String> getProviders() {
		List<String> all = locationManager.getAllProviders();
		List<String> providers = new ArrayList<String>();
		if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (all.contains(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	private boolean isSameFix(Location a, Location b) {
		return b != null && a.getTime() == b.getTime()
				&& a.getLatitude() == b.getLatitude()
				&& a.getLongitude() == b.getLongitude()
				&& String.valueOf(a.getProvider()).equals(String.valueOf(b.getProvider()));
	}

	/* 把Android的位置转成BDLocation交给监听者 */
	private void report(Location location) {
		lastReported = location;
		BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		bdLocation.setRadius(location.getAccuracy());
		if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			bdLocation.setLocType(BDLocation.TypeGpsLocation);
		} else {
			bdLocation.setLocType(BDLocation.TypeNetWorkLocation);
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	/* 持续更新用一个监听，单次请求用另一个，免得单次请求顶掉持续更新 */
	private LocationListener updatesListener = new AndroidListener();
	private LocationListener singleListener = new AndroidListener();

	private class AndroidListener implements LocationListener {
		public void onLocationChanged(Location location) {
			// 单次请求和持续更新会收到同一个位置，只报一次
			if (started && !isSameFix(location, lastReported)) {
				report(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}
}
