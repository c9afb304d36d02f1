/*
 * Stand-in for Baidu's location SDK (com.baidu.location): the listener that LocationClient
 * reports fixes to. Written for this project from its callers; not Baidu's code.
 */
package com.baidu.location;

public interface BDLocationListener {
	/** 收到一次定位结果 */
	void onReceiveLocation(BDLocation location);

	/** 收到POI结果（这个替代品不查POI，不会调用） */
	void onReceivePoi(BDLocation location);
}
