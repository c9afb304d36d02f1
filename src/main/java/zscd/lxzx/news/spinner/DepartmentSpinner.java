/*
 * A Spinner for choosing a department, where the selected index picks the entries in the parallel
 * URLS and ARTICLES arrays and the type from Data. performClick() replaces the default dropdown
 * with a PopupWindow list shown under the spinner. A click in that list calls setSelection(),
 * which reaches the selection listener; the listener stores the index and calls activity.Refresh()
 * only when the index changed. setList() must come before the first click or getText() call, and
 * setActivity() must come before the first change of selection.
 */
package zscd.lxzx.news.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.news.activity.NewsActivity;
import zscd.lxzx.news.data.Data;

/**
 * 院系选择：第 N 项对应 Data.urlN / Data.articleN，第 0 项（长大要闻）为 Data.type0，其余为 Data.type1。
 * 点开时在下方弹出气泡列表（depart_spinner_bubble），选了别的院系就刷新 NewsActivity 的列表。
 */
public class DepartmentSpinner extends Spinner {

	/**
	 * URLS and ARTICLES each have 15 entries indexed by position, so the list must not offer more
	 * than 15 items.
	 */
	private static final String[] URLS = { Data.url0, Data.url1, Data.url2,
			Data.url3, Data.url4, Data.url5, Data.url6, Data.url7, Data.url8,
			Data.url9, Data.url10, Data.url11, Data.url12, Data.url13,
			Data.url14 };

	private static final String[] ARTICLES = { Data.article0, Data.article1,
			Data.article2, Data.article3, Data.article4, Data.article5,
			Data.article6, Data.article7, Data.article8, Data.article9,
			Data.article10, Data.article11, Data.article12, Data.article13,
			Data.article14 };

	private List<String> list;
	private NewsActivity activity;
	/**
	 * Starts at 0, so the first selection of item 0 does not trigger a refresh.
	 */
	private int position = 0;
	private PopupWindow popup;

	public DepartmentSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Example: with position 0, picking item 3 stores 3 and refreshes; picking item 3
				// again does nothing.
				if (pos != position) {
					position = pos;
					activity.Refresh();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public void setActivity(NewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean performClick() {
		// A new bubble and a new popup are built on each click, and the popup field keeps the
		// latest one for the item click to dismiss.
		View bubble = LayoutInflater.from(getContext()).inflate(
				R.layout.depart_spinner_bubble, null);
		ListView listView = (ListView) bubble
				.findViewById(R.id.formcustomspinner_list);
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				R.layout.depart_spinner_item, R.id.itemText, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The popup is dismissed before setSelection(), which then reaches the selection
				// listener set in the constructor.
				popup.dismiss();
				setSelection(pos);
			}
		});
		// The popup is as wide as the spinner; focusable true lets it take touches and the back
		// key.
		popup = new PopupWindow(bubble, getWidth(),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup gets a non-null background, transparent here, together with outside-touchable
		// so that touching outside closes it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(this);
		// Returns true without calling super, so the Spinner's own dropdown never opens.
		return true;
	}

	public String getText() {
		return list.get(position);
	}

	public int getType() {
		// Only index 0 uses Data.type0; every other index uses Data.type1.
		return position == 0 ? Data.type0 : Data.type1;
	}

	public String getUrl() {
		return URLS[position];
	}

	public String getArticle() {
		return ARTICLES[position];
	}
}
