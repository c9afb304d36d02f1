/*
 * Shows the FAQ screen as an expandable list whose group rows are questions and whose child rows
 * are answers, read from the FAQ.xml asset. onCreate parses the asset through the FAQParser
 * interface, copies each entry's question and answer into two parallel lists, and hands both to
 * MyExpandableListAdapter; the back button ends the activity.
 */
package zscd.lxzx.faq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.faq.adapter.MyExpandableListAdapter;
import zscd.lxzx.faq.adapter.PullFAQParser;
import zscd.lxzx.faq.model.FAQ;

public class FaqActivity extends Activity implements AbsListView.OnScrollListener {
	private ImageButton backBtn;
	private LayoutInflater mInflater;
	private ArrayList<String> groups;
	private ArrayList<String> children;
	private MyExpandableListAdapter mAdapter;
	private ExpandableListView listView;
	private FAQParser parser;
	private List<FAQ> faqs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		listView = (ExpandableListView) findViewById(R.id.expandableListView);

		// groups and children are filled in step, so index i in both refers to the same FAQ entry,
		// and the adapter relies on that pairing.
		groups = new ArrayList<String>(); // 组列表
		children = new ArrayList<String>(); // 子列表

		// 获取并解析xml
		try (InputStream is = getAssets().open("FAQ.xml")) {
			parser = new PullFAQParser();
			faqs = parser.parse(is);
			for (FAQ faq : faqs) {
				groups.add(faq.getQuestion());
				children.add(faq.getAnswer());
			}

		} catch (Exception e) {
			// A failure in opening or parsing is only logged; the adapter is still built from
			// whatever the two lists hold, so the screen then shows an empty list.
			Log.d("book:", "err");
		}

		mAdapter = new MyExpandableListAdapter(groups, children, this,
				mInflater);

		// 设置适配器
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);

		// 隐藏自带的Indicator
		listView.setGroupIndicator(null);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		ExpandableListView listView = (ExpandableListView) view;
		// pointToPosition(0, 0) gives the flat position of the row under the top-left corner, or
		// INVALID_POSITION when no row is there.
		int npos = view.pointToPosition(0, 0);

		if (npos == AdapterView.INVALID_POSITION)
			return;

		long pos = listView.getExpandableListPosition(npos);

		int childPos = ExpandableListView.getPackedPositionChild(pos);
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
