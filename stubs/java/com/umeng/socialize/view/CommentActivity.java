// Stand-in for the Umeng social SDK (com.umeng.socialize): the comment screen of one item. It
// lists the item's comments kept in memory and has a box to add one (and, when opened with
// sharing, a button that shares the item). Views are built in code. Own code, written from the
// app's calls.
package com.umeng.socialize.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Comments go only into the list of the SocializeEntity that UMServiceFactory keeps for each
 * descriptor, so they are seen only in this process and lost when it ends. Umeng's comments, by
 * contrast, are posted to its servers and shown to other users. Each comment is stored as one
 * string with its time in front.
 */
public class CommentActivity extends Activity {
	public static final String EXTRA_DESCRIPTOR = "umeng.descriptor";
	public static final String EXTRA_WITH_SHARE = "umeng.withShare";

	private UMSocialService service;
	private ArrayAdapter<String> adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = UMServiceFactory.getUMSocialService(getIntent()
				.getStringExtra(EXTRA_DESCRIPTOR), RequestType.SOCIAL);
		final List<String> comments = service.getEntity().getComments();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(0xFF1E88E5);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back);
		TextView title = new TextView(this);
		title.setText("评论");
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);

		ListView list = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("还没有评论");
		empty.setTextColor(Color.GRAY);
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		list.setEmptyView(empty);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, comments) {
			public View getView(int position, View convertView,
					android.view.ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(Color.BLACK);
				return view;
			}
		};
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout box = new LinearLayout(this);
		input = new EditText(this);
		input.setHint("写评论");
		box.addView(input, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发表");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(CommentActivity.this, "请输入评论内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				comments.add(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(new Date()) + "  " + text);
				adapter.notifyDataSetChanged();
				input.setText("");
			}
		});
		box.addView(send);
		if (getIntent().getBooleanExtra(EXTRA_WITH_SHARE, false)) {
			Button share = new Button(this);
			share.setText("分享");
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					service.openShare(CommentActivity.this, false);
				}
			});
			box.addView(share);
		}
		root.addView(box);
		setContentView(root);
	}
}
