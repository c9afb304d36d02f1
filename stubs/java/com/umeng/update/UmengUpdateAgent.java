// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): checks the phone's network
// and answers the update check; there is no update service behind it, so when online it answers "no update".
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

public class UmengUpdateAgent {

	private static boolean sUpdateOnlyWifi = true;
	/** 有更新时是否自己弹框；替身从不答"有更新"，只记下 */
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
	 * 立即检查更新，结果在主线程交给 UmengUpdateListener：没网 3，只在 wifi 下更新而不是 wifi 2，
	 * 否则 1（没有更新）。
	 */
	public static void forceUpdate(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		final int status;
		if (info == null || !info.isConnected()) {
			status = 3;
		} else if (sUpdateOnlyWifi
				&& info.getType() != ConnectivityManager.TYPE_WIFI) {
			status = 2;
		} else {
			status = 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sUpdateListener != null)
					sUpdateListener.onUpdateReturned(status, null);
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
