/*
 * Stand-in for Baidu's location SDK (com.baidu.location): one location fix as LocationClient
 * reports it, filled from an android.location.Location. Written for this project from its
 * callers; not Baidu's code.
 */
package com.baidu.location;

public class BDLocation {
	/** 结果来自GPS */
	public static final int TypeGpsLocation = 1;
	/** 结果来自网络（基站、WiFi） */
	public static final int TypeNetWorkLocation = 2;

	private int locType;
	private double latitude;
	private double longitude;
	private float radius;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** 精度半径，单位米 */
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
}
