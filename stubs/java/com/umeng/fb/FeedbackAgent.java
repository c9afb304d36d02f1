// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent): the user's feedback is kept in
// memory and shown by the stand-in ConversationActivity; there is no feedback server behind it.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {

	/** 已发送的反馈 */
	static final List<String> SENT = new ArrayList<String>();

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	/** 同步开发者的回复：替身没有反馈服务器，没有回复可取 */
	public void sync() {
	}

	/** 打开反馈对话界面 */
	public void startFeedbackActivity() {
		Intent intent = new Intent(mContext, ConversationActivity.class);
		mContext.startActivity(intent);
	}
}
