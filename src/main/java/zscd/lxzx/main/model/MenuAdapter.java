/*
 * Adapter for the sliding menu list, mixing two kinds of row: Category objects render as section
 * headers, and Item objects as clickable rows with a title and an optional left icon. The object's
 * kind drives the view type, the enabled state and which layout is inflated, so recycled views
 * always match the row kind.
 */
package zscd.lxzx.main.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.main.slidemenu.MenuDrawer;

/**
 * 滑动菜单的列表：Category 是分组标题，Item 是可点的一行（标题加图标）。
 */
public class MenuAdapter extends BaseAdapter {

	private List<Object> mItems;
	private Context mContext;
	private MenuDrawer mMenuDrawer;// 列表所在的抽屉

	public MenuAdapter(List<Object> items, Context context) {
		mItems = items;
		mContext = context;
	}

	public void setMyMenuDrawer(MenuDrawer menuDrawer) {
		mMenuDrawer = menuDrawer;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Item rows are type 0 and everything else is type 1, matching the count of 2 below. The
		// list view only hands back a convertView of the same type, which keeps the casts in
		// getView valid.
		return getItem(position) instanceof Item ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false tells the list that some rows are disabled, so it asks isEnabled for
		// each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// 分组标题不能点
		return getItem(position) instanceof Item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Object item = getItem(position);

		if (item instanceof Category) {
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.menu_row_category, parent, false);
			}
			((TextView) v).setText(((Category) item).mTitle);
		} else {
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.menu_row_item, parent, false);
			}
			// Anything that is not a Category is treated as an Item here, so the list must hold
			// only these two kinds.
			TextView tv = (TextView) v;
			tv.setText(((Item) item).mTitle);
			// 图标为0时不显示
			tv.setCompoundDrawablesWithIntrinsicBounds(((Item) item).mIconRes,
					0, 0, 0);
		}

		// The row's position is stored under mdActiveViewPosition, so code holding only the view
		// can find which row it shows.
		v.setTag(R.id.mdActiveViewPosition, position);
		return v;
	}
}
