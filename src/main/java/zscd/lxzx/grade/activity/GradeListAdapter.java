/*
 * Binds grade rows to grade_list_item views, each row a map with subject, credit, grade and
 * isFirstTime strings, numbered from 1. A row whose isFirstTime is "true" hides its grade behind
 * 求不挂科 in sky blue; other rows show the grade colored by band. Row views are reused through a
 * ViewHolder kept in the view's tag.
 */
package zscd.lxzx.grade.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import zscd.lxzx.R;

public class GradeListAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	Context context;

	public GradeListAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Resources resources = context.getResources();
		Map<String, String> map = list.get(position);
		ViewHolder viewHolder;
		// A null convertView means no recycled view, so one is inflated and its TextViews cached;
		// a recycled view brings its holder in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grade_list_item, null);
			viewHolder.tvId = (TextView) convertView
					.findViewById(R.id.grade_tv_id);
			viewHolder.tvSubject = (TextView) convertView
					.findViewById(R.id.grade_tv_subject);
			viewHolder.tvCredit = (TextView) convertView
					.findViewById(R.id.grade_tv_credit);
			viewHolder.tvGrade = (TextView) convertView
					.findViewById(R.id.grade_tv_grade);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvId.setText(position + 1 + "");
		viewHolder.tvSubject.setText(map.get("subject"));
		viewHolder.tvCredit.setText(map.get("credit"));
		if ("true".equals(map.get("isFirstTime"))) {
			viewHolder.tvGrade.setTextColor(resources
					.getColor(R.color.grade_skyBlue));
			viewHolder.tvGrade.setText("求不挂科");
		} else {
			int score = 0;
			// [0-9]* also matches the empty string, and a long digit string overflows int; both
			// make valueOf throw, which is caught, leaving score 0.
			Pattern pattern = Pattern.compile("[0-9]*");
			if (pattern.matcher(map.get("grade")).matches()){
				try {
					score = Integer.valueOf(map.get("grade"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// A grade reaches a band by its word label or its number. Example: "85" fails 90 but
			// meets 80, so green; "良好" has score 0 but matches the label, also green; "78.5" fails
			// the pattern, so score stays 0 and it is red.
			if (map.get("grade").equals("优秀") ||score >= 90) {
				viewHolder.tvGrade.setTextColor(resources
						.getColor(R.color.grade_skyBlue));
			} else if (map.get("grade").equals("良好") ||score >= 80) {
				viewHolder.tvGrade.setTextColor(resources
						.getColor(R.color.grade_green));
			} else if (map.get("grade").equals("中等") ||score >= 70) {
				viewHolder.tvGrade.setTextColor(resources
						.getColor(R.color.grade_yellowGreen));
			} else if (map.get("grade").equals("及格")||score >= 60) {
				viewHolder.tvGrade.setTextColor(resources
						.getColor(R.color.grade_goldenYellow));
			} else {
				viewHolder.tvGrade.setTextColor(resources
						.getColor(R.color.grade_red));
			}
			viewHolder.tvGrade.setText(map.get("grade"));
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView tvId;
		TextView tvSubject;
		TextView tvCredit;
		TextView tvGrade;
	}
}
