// Stand-in for the Umeng feedback SDK (com.umeng.fb.ConversationActivity): a feedback screen built in
// code; a text box and a send button, the sent texts listed above them (kept in memory).
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Sent text only goes into FeedbackAgent.SENT and this list, so nothing leaves the phone, no
 * replies appear and the list empties when the process ends. Umeng's screen, by contrast, sends
 * the feedback to its server and shows the developer's replies.
 */
public class ConversationActivity extends Activity {

	private ArrayAdapter<String> mAdapter;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		title.setText("反馈建议");
		title.setTextSize(20);
		title.setPadding(16, 16, 16, 16);
		root.addView(title);

		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, FeedbackAgent.SENT);
		list.setAdapter(mAdapter);
		root.addView(list, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		mInput = new EditText(this);
		mInput.setHint("请输入您的反馈意见");
		bar.addView(mInput, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mInput.getText().toString().trim();
				if (text.length() == 0)
					return;
				FeedbackAgent.SENT.add(text);
				mAdapter.notifyDataSetChanged();
				mInput.setText("");
			}
		});
		bar.addView(send);
		root.addView(bar);

		setContentView(root);
	}
}
