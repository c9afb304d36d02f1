/*
 * Lists one day's courses, one row per course, showing period, time span, location, subject,
 * teacher and week range. Time spans come from the array returned by AudioReceiver.getQuiltTime,
 * which getTimeFromejc reads in start/end pairs. Week text comes from
 * ScheduleService.changeToShow.
 */
package zscd.lxzx.schedule.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.schedule.service.AudioReceiver;
import zscd.lxzx.schedule.service.ScheduleService;
import zscd.lxzx.utils.Tools;

public class ScheduleDayAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Schedule> scheuleList;

	/**
	 * Start and end times in milliseconds, stored as consecutive pairs; replaced in the
	 * constructor by the array from getQuiltTime.
	 */
	private long[] scheduleTime = new long[10];

	// 时间格式
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	public ScheduleDayAdapter(Context context, List<Schedule> scheduleList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.scheuleList = scheduleList;
		// 获取时间信息
		scheduleTime = AudioReceiver.getQuiltTime();
	}

	@Override
	public int getCount() {
		return scheuleList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleItemView scheduleItem;
		// A row view is inflated and its TextViews cached in a ScheduleItemView tag only when
		// convertView is null; otherwise the cached holder is reused, and every field is
		// overwritten below.
		if (convertView == null) {
			scheduleItem = new ScheduleItemView();
			convertView = inflater.inflate(R.layout.schedule_day_list_item,
					null);

			scheduleItem.jcView = (TextView) convertView.findViewById(R.id.jc);
			scheduleItem.titleView = (TextView) convertView
					.findViewById(R.id.title);
			scheduleItem.locationView = (TextView) convertView
					.findViewById(R.id.location);
			scheduleItem.teacherView = (TextView) convertView
					.findViewById(R.id.teacher);
			scheduleItem.zcView = (TextView) convertView.findViewById(R.id.zc);
			scheduleItem.timeView = (TextView) convertView
					.findViewById(R.id.time);

			convertView.setTag(scheduleItem);
		} else {
			scheduleItem = (ScheduleItemView) convertView.getTag();
		}

		scheduleItem.jcView.setText(scheuleList.get(position).getJc());
		scheduleItem.timeView.setText(getTimeFromejc(scheuleList.get(position)
				.getJc()));
		scheduleItem.locationView
				.setText(scheuleList.get(position).getLocation());
		scheduleItem.titleView.setText(scheuleList.get(position)
				.getSubjectName());
		scheduleItem.teacherView.setText(scheuleList.get(position).getTeacher());
		scheduleItem.zcView.setText(ScheduleService.changeToShow(scheuleList
				.get(position).getZc()));
		return convertView;
	}

	/**
	 * View holder stored as the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ScheduleItemView {
		public TextView jcView;
		public TextView titleView;
		public TextView locationView;
		public TextView teacherView;
		public TextView zcView;
		public TextView timeView;
	}

	/**
	 * Looks the period string up in ScheduleService.jc through Tools.inArray and subtracts one to
	 * get i; slots i*2 and i*2+1 are start and end, so i = 2 reads slots 4 and 5 and yields text
	 * shaped "HH:mm-HH:mm".
	 */
	private String getTimeFromejc(String jc) {

		int i = Tools.inArray(jc, ScheduleService.jc) - 1;
		StringBuffer sb = new StringBuffer();
		// 获取时间
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(scheduleTime[i * 2]);
		sb.append(sdf.format(c.getTime()) + "-");
		c.setTimeInMillis(scheduleTime[i * 2 + 1]);
		sb.append(sdf.format(c.getTime()));
		return sb.toString();

	}
}
