/*
 * Entry screen for the module, with a search box and category entries. Each one opens
 * XhdhListActivity, passing either the typed text under "key" with the module id under "id", or a
 * category label under "category".
 */
package zscd.lxzx.xhdh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zscd.lxzx.R;

public class XhdhActivity extends Activity {
	private Button searchButton;
	private EditText searchEdit;
	/**
	 * Sent as the "id" extra with every search. XhdhListActivity reads only "key" and "category"
	 * from the intent and sends its own literal "1" as the id parameter.
	 */
	private int id = 1;// 搜索模块id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception while inflating the layout is logged and swallowed, so onCreate goes on to
		// look up the views.
		try {
			setContentView(R.layout.activity_xhdh);
		} catch (Exception e) {
			Log.d("ccsunew", "内存溢出");
			e.printStackTrace();
		}
		searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(searchClick);
		searchEdit = (EditText) findViewById(R.id.editView);
	}

	public void goBack(View v) {
		finish();
	}

	// 搜索结果
	View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(XhdhActivity.this, XhdhListActivity.class);
			// The text is sent even when empty, and the list screen then searches with an empty
			// keyword.
			intent.putExtra("key", searchEdit.getText().toString());
			intent.putExtra("id", id);
			startActivity(intent);
		}
	};

	// 分类结果
	public void toListActivity(View v) {
		// The clicked view must be a LinearLayout whose first child is the TextView holding the
		// category name, or these casts fail.
		LinearLayout linearLayout = (LinearLayout) v;
		TextView textv = (TextView) linearLayout.getChildAt(0);

		Intent intent = new Intent(XhdhActivity.this, XhdhListActivity.class);
		// Only "category" is set, so the list screen reads a null "key" and takes its category
		// branch.
		intent.putExtra("category", textv.getText());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
