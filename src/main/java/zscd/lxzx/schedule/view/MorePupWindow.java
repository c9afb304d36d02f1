/*
 * A PopupWindow showing a ListView of icon-and-title rows backed by a SimpleAdapter over items.
 * addItems() appends rows and refreshes the adapter, and setOnItemClickListener() passes clicks on
 * to the list. The window is built once in the constructor with a 150dp width and a height that
 * fits its content.
 */
package zscd.lxzx.schedule.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zscd.lxzx.R;

/**
 * 课表标题栏右上角的"更多"弹出菜单，每一行一个图标和一个名称
 */
public class MorePupWindow extends PopupWindow {

	private ListView listView;
	/**
	 * This list is the adapter's data, so it is changed only in addItems(), which calls
	 * notifyDataSetChanged() afterwards.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	public MorePupWindow(Activity context) {
		super(context);
		View view = context.getLayoutInflater().inflate(
				R.layout.schedule_more_pupwindow, null);
		listView = (ListView) view.findViewById(R.id.listView);
		// The "icon" and "title" keys are bound to R.id.icons and R.id.title in each
		// schedule_puplist row.
		adapter = new SimpleAdapter(context, items, R.layout.schedule_puplist,
				new String[] { "icon", "title" }, new int[] { R.id.icons,
						R.id.title });
		listView.setAdapter(adapter);

		setContentView(view);
		// Converts 150dp to pixels with rounding; at density 2.0 the width is 300 px.
		setWidth((int) (150 * context.getResources().getDisplayMetrics().density + 0.5f));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点外面或按返回键时关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// The transparent background works with outside-touchable so that a touch outside closes
		// the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 添加菜单项，names和icons一一对应
	 */
	public void addItems(String[] names, Integer[] icons) {
		// icons must have at least as many entries as names; extra icons are ignored.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", names[i]);
			item.put("icon", icons[i]);
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
