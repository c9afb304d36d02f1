/*
 * Search entry screen. It inflates its layout, wires the search button, and on a click starts
 * LifeListActivity with the typed text as the "searchText" extra; goBack closes the screen.
 */
package zscd.lxzx.life.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import zscd.lxzx.R;

public class LifeActivity extends Activity {
	private Button searchButton;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure to inflate is only logged, and the lookups that follow depend on the inflated
		// views.
		try {
			setContentView(R.layout.activity_life);
		} catch (Exception e) {
			Log.d("ccsunew", "内存溢出");
			e.printStackTrace();
		}
		searchButton = (Button) findViewById(R.id.searchBtn);
		// searchClick is a field initialised when the activity is constructed, so it already
		// exists here even though it is declared further down.
		searchButton.setOnClickListener(searchClick);
		searchEdit = (EditText) findViewById(R.id.searchtext);
	}

	/**
	 * It is public and takes a single View parameter, the shape an XML android:onClick handler
	 * needs.
	 */
	public void goBack(View v) {
		finish();
	}

	// 搜索结果
	View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LifeActivity.this, LifeListActivity.class);
			// The text is read at click time, so whatever is in the box then, even an empty
			// string, is passed on.
			intent.putExtra("searchText", searchEdit.getText().toString());
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
