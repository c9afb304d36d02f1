// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager): remembers that the push
// work was started and holds the messages pushed to the app (none arrive: there is no push server).
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/** 收到的推送消息，MediaListActivity 列出它们 */
	public static final List<String> MESSAGES = new ArrayList<String>();

	private static boolean sStarted;
	private static String sApiKey;

	/**
	 * 开始接收推送；loginType 0 表示用 api key 登录。
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		sStarted = true;
		sApiKey = apiKey;
	}

	public static boolean isStarted() {
		return sStarted;
	}
}
