/*
 * Feeds an expandable FAQ list from two parallel lists: entry i of groups is a question row, and
 * entry i of children is its only answer row. Question rows are numbered from 1 and coloured blue;
 * answer rows are grey, indented and not selectable. Views are recycled through convertView, so
 * each row's text and colour are set again on every call.
 */
package zscd.lxzx.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * FAQ列表适配器：第i组是第i个问题，它唯一的子项是第i个回答
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> groups;
	private ArrayList<String> children;
	private Context context;
	private LayoutInflater inflater;

	public MyExpandableListAdapter(ArrayList<String> groups,
			ArrayList<String> children, Context context, LayoutInflater inflater) {
		// The lists are kept by reference, not copied. children must hold at least as many entries
		// as groups, or fetching an answer for a group fails.
		this.groups = groups;
		this.children = children;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every question has exactly one answer row, whatever the group.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// This is always 0 because each group has a single child; together with the group id it
		// still identifies the row.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 问题行
		if (convertView == null) {
			convertView = inflater.inflate(
					android.R.layout.simple_expandable_list_item_1, parent,
					false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		// The shown numbering is 1-based: group 0 displays as "1. " followed by its question.
		tv.setText((groupPosition + 1) + ". " + groups.get(groupPosition));
		tv.setTextColor(0xFF1565C0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 回答行
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1,
					parent, false);
			// Padding is set only when a row is first inflated, and recycled rows keep it. With
			// density 2, pad is 32 px, giving 64 px on the left, 16 px at top and bottom, and 32
			// px on the right.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			convertView.setPadding(pad * 2, pad / 2, pad, pad / 2);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(children.get(groupPosition));
		tv.setTextColor(0xFF424242);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
