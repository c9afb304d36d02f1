/*
 * Static helpers for the app's Android screens: loading images and streams from assets, unit and
 * coordinate conversions, drawing a framed label bitmap and closed line outlines, reading network
 * type, version and date values, and finding a reachable server base address on a background
 * thread. The asset and drawable helpers share the static Resources field rs, which is fixed at
 * class load. The version lookups use the activity that initApp stores in MyApp, so initApp runs
 * first. getConnectionIp caches its result in MyApp.ip and keeps its thread in connectThread so
 * that killConnection can reach it.
 */
package zscd.lxzx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import zscd.lxzx.R;
import zscd.lxzx.StartLogoActivity;

public class Tools {

	private static Thread connectThread;
	/**
	 * Resolved once, when the class is first loaded, from StartLogoActivity.MAINACTIVITY. That
	 * activity field must therefore be set before any Tools member is touched; the asset and
	 * drawable helpers below all read through rs.
	 */
	public static Resources rs = StartLogoActivity.MAINACTIVITY.getResources();

	/**
	 * 初始化全局变量
	 * 
	 * @param mainActivity
	 */
	public static void initApp(Activity mainActivity) {
		// The cast requires the application context to be a MyApp. This method fills MyApp's
		// display fields, stores the activity where getVersionName and getVersion look it up, then
		// calls DbTools and Config, so it must run before those helpers.
		MyApp app = (MyApp) mainActivity.getApplicationContext();
		Display display = mainActivity.getWindowManager()
				.getDefaultDisplay();

		display.getMetrics(app.displayMetrics);
		app.height = display.getHeight();
		app.width = display.getWidth();

		MyApp.MAINACITVITY = mainActivity;// 主Activity装载到全局变量中

		DbTools dbTools = new DbTools();
		dbTools.copyToStorage();
		app.appConfig = Config.getInstance(); // 获取配置对象 装入全局缓存变量

	}

	/**
	 * 获取当前版本名称
	 * 
	 * @return
	 */
	public static String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = MyApp.MAINACITVITY.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// Stays null if the package lookup fails, so callers get null instead of an exception.
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(
					MyApp.MAINACITVITY.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public static int getVersion() {
		// 获取packagemanager的实例
		PackageManager packageManager = MyApp.MAINACITVITY.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// 0 is returned when the package lookup fails.
		int version = 0;
		try {
			packInfo = packageManager.getPackageInfo(
					MyApp.MAINACITVITY.getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	// 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 10 dp
		// at density 1.5 gives 15.5, which becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}

	// 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse; e.g. 25 px at density 1.5 gives 16.67 + 0.5, which becomes 17.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void Log(String printWord) {

		android.util.Log.d("zscd：", printWord);

	}

	public static Drawable getDrawable(String fileName) {

		// BitmapDrawable decodes the stream in its constructor, so the stream can be closed right
		// after.
		InputStream stream = getInputStream(fileName);
		BitmapDrawable bmpDrable = new BitmapDrawable(stream);
		try {
			if (stream != null) stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpDrable;
	}

	public static Bitmap getImage(int imgId) {
		// imgId must name a bitmap drawable; any other drawable type fails this cast.
		BitmapDrawable bd = (BitmapDrawable) rs.getDrawable(imgId);

		return bd.getBitmap();
	}

	public static float getDensity() {
		return rs.getDisplayMetrics().density;
	}

	/**
	 * 获取 poi分类列表图标背景第一张图
	 * 
	 * @param id
	 *            :文件名
	 * @return
	 */
	public static Bitmap getIconBgFirst(int id) {
		String[] files = null;
		try {
			// A failed listing, or a missing or empty pics/<id> folder, falls back to the default
			// icon; otherwise the first listed file is used. E.g. id 7 with files [a.jpg, b.jpg]
			// loads pics/7/a.jpg.
			files = rs.getAssets().list("pics/" + id);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (files == null || files.length == 0) {
			return loadFromAsset("pics/defaultIco.jpg");
		} else {

			return loadFromAsset("pics/" + id + "/" + files[0]);
		}

	}

	/**
	 * 从两个整数间取得一个随机数
	 * 
	 * @param i
	 * @param j
	 * @return
	 */
	public static int random(int i, int j) {
		int frome = i < j ? i : j;
		// The range is inclusive and the argument order doesn't matter; e.g. random(5, 2) sets
		// frome 2 and size 4, and Math.random() in [0,1) times 4 truncates to 0..3, giving 2..5.
		int size = Math.abs(i - j) + 1;
		return frome + (int) (Math.random() * size);
	}

	public static void main(String[] args) {
				
	}

	/**
	 * 加载asset下的图片
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap loadFromAsset(String fileName) {

		// Returns null when the asset can't be opened or decoded; a failure while closing is
		// logged, but the decoded bitmap is still returned.
		InputStream is = getInputStream(fileName);
		Bitmap bitmap = null;

		if (is == null) {
			Log.d("MyTools", "加载图片：<" + fileName + "> 失败!");
		} else {
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (Exception e) {
				Log.d("MyTools", "加载图片：<" + fileName + "> 失败!");
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	/**
	 * @param 字体大小
	 * @return 对应字体的高度
	 */
	public static int getFontHeight(Integer textSize) {
		Paint paint = new Paint();

		// Null keeps the default text size of a new Paint.
		if (textSize != null) {
			paint.setTextSize(textSize);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the full line height; e.g. ascent -22.3
		// and descent 5.9 give 28.
		return (int) (fm.descent - fm.ascent);
	}

	/**
	 * 通过文件名获取输入流
	 * 
	 * @param fileName
	 * @return
	 */
	public static InputStream getInputStream(String fileName) {
		InputStream stream = null;
		try {
			// Returns null on failure rather than throwing; the caller owns the stream and must
			// close it.
			stream = rs.getAssets().open(fileName);
		} catch (IOException e) {
			Log.e("tag", "打开" + fileName + "失败");
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * 把博文与搜狐兼容的像素坐标 转为google像素坐标
	 * 
	 * @param x
	 * @return
	 */
	public static int changeToGoogleLongitude(int x) {

		// Linear map using the inline offset and scale; the int cast truncates toward zero.
		return (int) (1.1301840978087872E08 + 2.8463698389944057 * x);
	}

	/**
	 * 把博文与搜狐兼容的像素坐标 转为google像素坐标
	 * 
	 * @param y
	 * @return
	 */
	public static int changeToGoogleLatitude(int y) {
		// Same form as the longitude map, but the scale is subtracted, so a larger y gives a
		// smaller result.
		return (int) (2.8254372644926894E07 - 2.513032644059669 * y);
	}

	/**
	 * 创建带边框的名称
	 * 
	 * @param str
	 * @return
	 */
	public static Bitmap createFramedBG(String str) {
		if (str == null) {
			return null;
		}
		float outerRadiusRat = 10;
		Paint p = new Paint();
		p.setTextSize(24);
		Rect bounds = new Rect();
		p.getTextBounds(str, 0, str.length(), bounds);
		// 20 extra px give 10 px padding on each side, which matches the text x of 10; the box is
		// at least as wide as the 80 px pointer.
		int width = Math.max(bounds.width() + 20, 80);
		// The bitmap is 150 px tall: the label box fills y 0 to 50, and the 80 px pointer is drawn
		// below it, from y 50 to 130.
		Bitmap bg = Bitmap.createBitmap(width, 150, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bg);
		RectF outerRect = new RectF(0, 0, width, 50);
		// 实心 边框
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		// The same rect is drawn twice: first filled in translucent black, then outlined in dark
		// grey after the style is switched to STROKE.
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);
		paint.setColor(Color.argb(200, 43, 43, 43));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);

		// 字体
		p.setTypeface(Typeface.DEFAULT);
		p.setFakeBoldText(false);
		p.setColor(Color.argb(255, 230, 230, 230));
		// Baseline y 37 places the 24 px text inside the 50 px box.
		canvas.drawText(str, 10, 37, p);
		

		// 指针
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		BitmapDrawable bm = (BitmapDrawable) rs.getDrawable(R.drawable.poi_center);
		Bitmap center = Bitmap
				.createScaledBitmap(bm.getBitmap(), 80, 80, true);
		// Centred horizontally; e.g. width 120 puts the pointer's left edge at 20.
		canvas.drawBitmap(center, width / 2 - center.getWidth() / 2, 50, null);
		canvas.save();

		return bg;
	}

	/**
	 * canvas.drawLines(float[] pts,Paint paint) 函数一次只能画不相交的多条线。
	 * 
	 * 也可以将该函数拓展 已达到一次画多条相交的线
	 * 
	 * @param canvas
	 *            要画线的画布
	 * @param pts
	 *            坐标数组
	 * @param paint
	 *            paint
	 */
	public static void drawLinesExt(Canvas canvas, float[] pts, Paint paint) {
		// pts holds x,y pairs, and its length must be even. Each point is joined to the next, and
		// the last point wraps back to the first, closing the outline. With 6 values (3 points),
		// the third step sees indexes 6 and 7 out of range, resets them to 0 and 1, and draws
		// point 3 back to point 1.
		for (int i = 0; i < pts.length; i += 2) {
			int stopXIndex = i + 2;
			int stopYIndex = i + 3;

			if (stopXIndex > pts.length - 1) {
				stopXIndex = 0;
			}
			if (stopYIndex > pts.length - 1) {
				stopYIndex = 1;
			}
			canvas.drawLine(pts[i], pts[i + 1], pts[stopXIndex],
					pts[stopYIndex], paint);
		}
	}

	/**
	 * @return 512=cmnet，513=其他移动网络，514=wifi，返回-1没网
	 */
	public static int getAPNType(Context context) {
		int netType = -1;

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network returns -1.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is "
					+ networkInfo.getExtraInfo());

			// Only an extra info of cmnet, in any case, gives 512. Any other mobile network,
			// including one with null extra info, gives 513. Network types other than mobile and
			// wifi keep -1.
			if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
				netType = 512;
			} else {
				netType = 513;

			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 514;
		}
		return netType;
	}

	/**
	 * 两个日期间相隔几周
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static int getSubTwoWeek(long startTime, long endTime) {
		// 604800000 ms in a week; the product fits in an int before it is widened to long.
		final long CONST_WEEK = 7 * 24 * 60 * 60 * 1000;

		java.util.Calendar before = java.util.Calendar.getInstance();
		java.util.Calendar after = java.util.Calendar.getInstance();
		before.setTime(new Date(startTime));
		after.setTime(new Date(endTime));

		before.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		after.setFirstDayOfWeek(java.util.Calendar.MONDAY);

		// Moves each date back to the Monday of its week. DAY_OF_WEEK runs from Sunday=1 to
		// Saturday=7, and Sunday is taken as 8 so that it belongs to the preceding week. E.g.
		// Wednesday (4) shifts by 2-4 = -2 days, and Sunday by 2-8 = -6.
		int week = before.get(java.util.Calendar.DAY_OF_WEEK);
		if (week == java.util.Calendar.SUNDAY)
			week = 8;
		before.add(java.util.Calendar.DATE,
				before.getFirstDayOfWeek() - week);

		week = after.get(java.util.Calendar.DAY_OF_WEEK);
		if (week == java.util.Calendar.SUNDAY)
			week = 8;
		after.add(java.util.Calendar.DATE, after.getFirstDayOfWeek() - week);

		// Both calendars now fall on Mondays, each keeping its time of day, so the quotient is
		// rounded to whole weeks. An end before the start gives 0.
		int weeks = (int) Math.round((double) (after.getTimeInMillis() - before.getTimeInMillis()) / CONST_WEEK);
		return (weeks < 0) ? 0 : weeks;
	}

	/**
	 * 把创建日期的表示法改成周几
	 * 
	 * @param dayOfWeek
	 * @return
	 */
	public static String changeIntToWeek(int dayOfWeek) {

		// Values outside Calendar.SUNDAY..SATURDAY match no case and give an empty string.
		String weekDay = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			weekDay += "日";
			break;
		case Calendar.MONDAY:
			weekDay += "一";
			break;
		case Calendar.TUESDAY:
			weekDay += "二";
			break;
		case Calendar.WEDNESDAY:
			weekDay += "三";
			break;
		case Calendar.THURSDAY:
			weekDay += "四";
			break;
		case Calendar.FRIDAY:
			weekDay += "五";
			break;
		case Calendar.SATURDAY:
			weekDay += "六";
			break;
		}
		return weekDay;
	}

	/**
	 * 从一个对象里剥离出Long
	 * 
	 * @param obj
	 * @return
	 */
	public static Long getLong(Object obj) {
		Long l = 0L;
		if (obj != null) {
			try {
				// The object is turned into text first, so a Long 5 or the string "5" parses to 5,
				// while a Double 3.0 becomes "3.0" and yields 0.
				l = Long.valueOf("" + obj);
			} catch (Exception e) {
				// 解析失败时返回0
				l = 0L;
			}
		}
		return l;
	}

	/**
	 * 判断一个对象在一个数组中 o 要判断的 obj arr 要查找的数组
	 */
	public static boolean isInArray(Object o, Object[] arr) {
		boolean isIn = false;
		for (Object in : arr) {
			// Compares by reference (==), so an equal but distinct object is not found; a null arr
			// throws.
			if (in == o) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	/**
	 * 判断一个字符串在一个数组中 o 要判断的 obj arr 要查找的数组
	 */
	public static int inArray(String o, String[] arr) {
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			// o must not be null, but arr entries may be; returns the first matching index, or -1.
			if (o.equals(arr[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 判断一个对象在一个数组中 o 要判断的 obj arr 要查找的数组
	 */
	public static boolean isInArray(int o, int[] arr) {
		boolean isIn = false;
		for (int in : arr) {
			if (in == o) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	
	/**
	 * Callback for getConnectionIp, called once on its worker thread with the chosen base address,
	 * or null.
	 */
	public interface IPConnectionListener{
		void getIp(String ip);
	}
	

	/**
	 * 请求ip 超时的话就去取 备用ip 异步线程请求
	 */
	public static void getConnectionIp( IPConnectionListener  listener) {
		// The work runs on a new thread, and the listener is called on that thread, not on the
		// caller's.
		Runnable task = new Runnable() {
			
			public void run() {
				synchronized (this) {
					
					String cip = null;

					// 创建HttpClient对象。
					HttpClient client = new DefaultHttpClient();
					// 设置HTTP连接超时为3秒
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);

					
					// A cached address from an earlier success skips probing entirely.
					if (MyApp.ip != null) {
						cip = MyApp.ip;
					} 
					
					if (cip == null) {
						for (String address : MyApp.IPLIST) {
							// Addresses are tried in IPLIST order, with ip.jsp appended directly
							// to each one; each attempt is bounded by the 3 s connection timeout.
							HttpGet httpGet = new HttpGet(address + "ip.jsp");
							try {

								// Any response, whatever its status code, counts as success; only
								// exceptions move on to the next address.
								client.execute(httpGet);
								cip = address;
								// 请求成功直接结束循环；
								break;
							} catch (ClientProtocolException e) {
								Log(address + "连接出错");
							} catch (IOException e) {
								Log(address + "连接超时 连不上去");
							}
						}
					}
					client.getConnectionManager().shutdown();
					if (cip != null) {
						// Only a found address is cached, so after a failed round every address is
						// retried on the next call.
						MyApp.ip = cip;
					}
					listener.getIp( cip );
				}
			}
		};
		// Only the latest thread is kept, so killConnection interrupts only the most recent
		// request.
		connectThread = new Thread(task);
		connectThread.start();
		
	}
	
	public static void killConnection(){
		if( connectThread != null && connectThread.isAlive() ){
			connectThread.interrupt();
		}
	}

	/**
	 * 获取文件夹中的资源 folderName 文件夹名 fileName 文件名
	 * 
	 * @param fileName
	 * @return
	 */
	public static Drawable getDrawable(String folderName, String fileName) {

		// Builds the drawable from the asset folderName/fileName, via the two-argument
		// getInputStream.
		return new BitmapDrawable(getInputStream(
				folderName, fileName));
	}

	/**
	 * 获取文件夹中的资 folderName 文件夹名 fileName 文件名
	 * 
	 * @param fileName
	 * @return
	 */
	public static InputStream getInputStream(String folderName, String fileName) {
		InputStream stream = null;
		try {
			stream = rs.getAssets().open(folderName + "/" + fileName);
		} catch (IOException e) {
			Log.e("tag", "打开" + fileName + "失败");
			e.printStackTrace();
		}
		return stream;
	}

	public static int getYear() {
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		return c.get(Calendar.YEAR);
	}

	public static int getMonth() {
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		int month = c.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so March reads as 2 and is returned as 3.
		return ++month;
	}

	public static int getDay() {
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * InputStream 转 String
	 * 
	 * @param in
	 * @return
	 */
	public static String convertStreamToString(InputStream in) {

		// The caller keeps ownership of in: it is read to the end here but not closed.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		try {
			for (int n; (n = in.read(b)) != -1;) {
				// The bytes are decoded at the end, with the platform default charset. On
				// IOException, the text read so far is returned.
				out.write(b, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

}
