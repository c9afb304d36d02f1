/*
 * Stand-in for Baidu's location SDK (com.baidu.location): the options LocationClient is started
 * with. Written for this project from its callers; not Baidu's code.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	String coorType;
	boolean disableCache = false;
	String serviceName;
	int scanSpan = 0;
	int priority = 0;

	/** 是否用GPS定位；不用时只用网络定位 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标类型（这个替代品不换算，报Android给出的经纬度） */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** true时不报之前缓存的位置 */
	public void disableCache(boolean disable) {
		this.disableCache = disable;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/** 两次定位之间的毫秒数 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
