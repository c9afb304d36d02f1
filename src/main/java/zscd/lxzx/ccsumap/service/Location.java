/*
 * Wraps the Baidu LocationClient. startLocation configures the client to scan every 3000 ms. Each
 * fix stores latitude and longitude in static fields, converts them linearly to map pixels and
 * passes them to the MapView. The web view scrolls to the user on the first successful fix, or on
 * every successful fix in navigation mode. setMapView must be called before fixes arrive, since
 * the listener uses mapView directly.
 */
package zscd.lxzx.ccsumap.service;

import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import zscd.lxzx.ccsumap.MainActivity;
import zscd.lxzx.ccsumap.model.MapView;

/**
 * 地址类库，所有与定位有关的函数都在这里
 * 
 */
public class Location {
	/* 转换比例 */
	private static final double xScale = 2.802391593;
	private static final double yScale = -2.51157598;
	private static final double  xOffset = 113025036;
	private static final double  yOffset = 28260660;
	
	/**
	 * Static so other classes can read them; they stay 0.0 until a fix with positive latitude
	 * arrives.
	 */
	public static double myLatitude = 0.0;// 我所在的纬度
	public static double myLongitude = 0.0;// 我所在经度
	public LocationClient mLocationClient = null;
	public MyLocationListener myListener = new MyLocationListener();;

	private MapView mapView;
	public boolean isNavigation;// 是否为导航模式
	private int requestCount = 0;// 请求次数
	private int requestSuccess = 0;// 请求成功次数，第一次必须对其滚屏

	public Location() {
		mLocationClient = new LocationClient(MainActivity.ccsuMapAPP);
		mLocationClient.registerLocationListener(myListener);
	}

	// 将经度转换为像素
	public static int parseToXPix(double longtitude) {
		// Longitude 113.03 gives (113030000 - 113025036) / 2.8024 ≈ 1771.
		return (int) ((longtitude * 1000000 - xOffset) / xScale);
	}

	// 纬度
	public static int parseToYPix(double latitude) {
		// yScale is negative, so y grows southward: latitude 28.26 gives -660 / -2.5116 ≈ 262.8,
		// truncated to 262.
		return (int) ((latitude * 1000000 - yOffset) / yScale);
	}

	/* 检查结果返回值是否成功 */
	private boolean isRequestionSuccess(int code) {
		// Only GPS and network fix types count; other types may still update the stored
		// coordinates but do not move the map.
		boolean result = false;
		switch (code) {
		case BDLocation.TypeGpsLocation:
		case BDLocation.TypeNetWorkLocation:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * 开启定位服务
	 */
	public void startLocation() {
		if (mLocationClient != null) {
			setLocationOption();
			mLocationClient.start();
			// Asks for an immediate fix on top of the periodic scans.
			mLocationClient.requestLocation();
		}
	}

	/**
	 * 停止定位
	 */
	public void onDestroy() {
		mLocationClient.stop();
		// Resetting the counters makes the next start scroll to the user again on its first
		// success.
		requestCount = 0;
		requestSuccess = 0;
	}

	/* 监听函数，有更新位置的时候，格式化输出 */
	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.d("type", location.getLocType() + "");
				Log.d("定位返回值", location.getLocType() + "\n");
				Log.d("纬度坐标：", location.getLatitude() + "\n");
				Log.d("经度坐标：", location.getLongitude() + "\n");
				// A zero or negative latitude keeps the previous values, which are then used for
				// the pixel conversion below.
				if (location.getLatitude() > 0.0) {// 忽略空数据
					myLatitude = location.getLatitude();
					myLongitude = location.getLongitude();
				}
				if (isRequestionSuccess(location.getLocType())) {
					int x = parseToXPix(myLongitude);
					int y = parseToYPix(myLatitude);
					float radius = location.getRadius(); // 更新位置、精度
					// The map gets every successful fix, even one outside the 0–6000 range checked
					// below.
					mapView.goToMyposition(x, y, radius);

					// 确定滚屏的时机
					if (isNavigation || ++requestSuccess == 1) {
						// 导航模式，每次都能移动到我的位置
						// 首次成功会移动到我的位置
						if (x < 0 || x > 6000 || y < 0 || y > 6000) {
							Toast.makeText(mapView.getContext(),
									"您不在我们校内，无法定位到您的位置", Toast.LENGTH_LONG)
									.show();
						} else {
							// Calls the page's scollTo function with the pixel position and 0.
							mapView.loadUrl("javascript:scollTo(" + x + "," + y
									+ "," + 0 + ")");
						}
					}
				}

				// Counts every non-null callback, whatever its fix type.
				requestCount++;
			}
		}

		public void onReceivePoi(BDLocation arg0) {
		}
	}

	/* 定位设置 */
	public void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
										// bd09ll、bd09_MC、gcj02、mcj02
		option.disableCache(true);
		option.setServiceName("zscd");
		// Sets the interval between periodic fixes to 3000 ms.
		option.setScanSpan(3000);
		option.setPriority(1);
		mLocationClient.setLocOption(option);

	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public void startNavigation() {
		isNavigation = true;
	}

	public void stopNavigation() {
		isNavigation = false;
	}
}
