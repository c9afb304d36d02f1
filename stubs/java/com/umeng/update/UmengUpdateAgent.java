// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): checks the phone's network,
// asks the update service (played by the stand-in server, stubs/server/standin) for the latest
// release and compares its versionCode with the installed app's.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Umeng's agent downloads the new package itself and reports progress and the end through
 * UmengDownloadListener. This one hands the path to a browser in showUpdateDialog and calls only
 * OnDownloadStart, never OnDownloadUpdate or OnDownloadEnd.
 */
public class UmengUpdateAgent {
	/** 更新服务：回答最新版本（versionCode、version、updateLog、path） */
	static final String UPDATE_URL = "http://update-service.example/latest";

	private static boolean sUpdateOnlyWifi = true;
	/** 有更新时是否自己弹框；替身只记下，结果总交给 UmengUpdateListener */
	private static boolean sUpdateAutoPopup = true;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDownloadListener sDownloadListener;
	private static UmengDialogButtonListener sDialogListener;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
		sUpdateAutoPopup = updateAutoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	/**
	 * 立即检查更新，结果在主线程交给 UmengUpdateListener：没网或更新服务没有回答 3，只在 wifi 下更新而
	 * 不是 wifi 2，服务给的 versionCode 比装着的大 0（带 UpdateResponse），否则 1（没有更新）。
	 */
	public static void forceUpdate(final Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			answer(3, null);
		} else if (sUpdateOnlyWifi
				&& info.getType() != ConnectivityManager.TYPE_WIFI) {
			answer(2, null);
		} else {
			new Thread() {
				public void run() {
					try {
						JSONObject latest = new JSONObject(fetch(UPDATE_URL));
						int installed = context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0).versionCode;
						if (latest.getInt("versionCode") <= installed) {
							answer(1, null);
							return;
						}
						UpdateResponse response = new UpdateResponse();
						response.version = latest.getString("version");
						response.updateLog = latest.getString("updateLog");
						response.path = latest.getString("path");
						answer(0, response);
					} catch (Exception e) {
						answer(3, null);
					}
				}
			}.start();
		}
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void answer(final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sUpdateListener != null)
					sUpdateListener.onUpdateReturned(status, response);
			}
		});
	}

	/**
	 * 提示有新版本：立即更新（5）交给浏览器下载，以后再说（6）关掉。
	 */
	public static void showUpdateDialog(final Context context,
			final UpdateResponse response) {
		String title = "发现新版本";
		String message = "";
		if (response != null) {
			if (response.version != null)
				title += " " + response.version;
			if (response.updateLog != null)
				message = response.updateLog;
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (sDialogListener != null)
							sDialogListener.onClick(5);
						if (response != null && response.path != null) {
							if (sDownloadListener != null)
								sDownloadListener.OnDownloadStart();
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(response.path)));
						}
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (sDialogListener != null)
							sDialogListener.onClick(6);
						dialog.dismiss();
					}
				}).show();
	}
}
