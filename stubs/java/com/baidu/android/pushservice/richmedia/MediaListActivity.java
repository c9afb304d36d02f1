// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.richmedia.MediaListActivity): the list
// of pushed messages that the stand-in PushManager holds, built in code.
package com.baidu.android.pushservice.richmedia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;

/**
 * Shows PushManager.MESSAGES as plain text rows and builds a new adapter on each resume, so
 * messages added while the screen was away appear when it returns.
 */
public class MediaListActivity extends Activity {

	private ListView mList;
	private TextView mEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		title.setText("消息列表");
		title.setTextSize(20);
		title.setPadding(16, 16, 16, 16);
		root.addView(title);

		mEmpty = new TextView(this);
		mEmpty.setText("暂无消息");
		mEmpty.setPadding(16, 16, 16, 16);
		root.addView(mEmpty);

		mList = new ListView(this);
		mList.setEmptyView(mEmpty);
		root.addView(mList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, PushManager.MESSAGES));
	}
}
