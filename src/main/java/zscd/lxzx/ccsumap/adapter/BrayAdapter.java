/*
 * Autocomplete adapter whose filter keeps every entry whose text contains the typed text anywhere,
 * ignoring case. It keeps its own copy of all entries plus a second list of the ones currently
 * matching. The filter builds a new match list from the full copy, and publishing it swaps the
 * list that getCount and getItem read.
 */
package zscd.lxzx.ccsumap.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框的提示适配器
 *
 * ArrayAdapter自带的过滤只比较开头，这里改为名称中包含输入的文字就提示
 */
public class BrayAdapter<T> extends ArrayAdapter<T> {

	private List<T> mOriginalValues; // 全部名称
	private List<T> mObjects; // 当前显示的名称
	private BrayFilter mFilter;

	public BrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		// Both lists are copies, so later changes to the caller's list do not reach the
		// suggestions.
		mOriginalValues = new ArrayList<T>(objects);
		mObjects = new ArrayList<T>(objects);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new BrayFilter();
		}
		return mFilter;
	}

	private class BrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			ArrayList<T> values = new ArrayList<T>();
			if (prefix == null || prefix.length() == 0) {
				values.addAll(mOriginalValues);
			} else {
				String text = prefix.toString().toLowerCase();
				for (T value : mOriginalValues) {
					// 名称中任意位置包含输入的文字
					if (value.toString().toLowerCase().contains(text)) {
						values.add(value);
					}
				}
			}
			results.values = values;
			results.count = values.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The list is replaced here on the main thread, so getCount and getItem stay
			// consistent with what the list view was last notified about.
			mObjects = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
