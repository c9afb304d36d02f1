/*
 * Holds process-wide state in public static fields: the list of server base URLs, the one that
 * answered, server time, the main activity and the design-time screen size. It also holds
 * per-application fields for display size, the Config and the location. Config and DbTools reach
 * their Context through MAINACITVITY, so it must be set before they run.
 */
package zscd.lxzx.utils;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zscd.lxzx.ccsumap.service.Location;

/**
 * @Description 全局变量
 * 
 */
public class MyApp extends Application {
	/** 服务器地址（以/结尾），StartLogoActivity把配置服务器给的地址放在第0个 */
	public static List<String> IPLIST = new ArrayList<String>();
	static {
		// Added when the class loads, so the list always has at least this entry.
		IPLIST.add("http://backup.lxzx.example/");
	}
	/** 连得上的服务器地址 */
	public static String ip;
	/** 服务器时间 */
	public static Date dateNow;
	/** 新版本下载地址 */
	public static String downloadUrl = "http://www.lxzx.example/download/";
	/**
	 * Config.getInstance and DbTools dereference this, so it must not be null when they run.
	 */
	public static Activity MAINACITVITY;
	/** 设计界面时的屏幕大小，控件按它缩放 */
	public static int HEIGHT = 800;
	public static int WIDTH = 480;
	/** 地图像素 / initScale = 缩放为1时的页面像素 */
	public static float initScale = 4;

	public int height;
	public int width;
	public DisplayMetrics displayMetrics = new DisplayMetrics();
	public Config appConfig;
	public Location loc;
}
