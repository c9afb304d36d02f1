/*
 * Holds one page of the day pager: its inflated view, the date it shows and that day's courses.
 * setPager and setDateTime must be called before initial. initial filters all courses to those
 * matching the page's weekday and teaching week and shows them through a ScheduleDayAdapter on the
 * page's list view.
 */
package zscd.lxzx.schedule.model;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;

public class PageDetail {

	private View pager = null;
	private String title = null;
	private Calendar dateTime;
	private int weekDay;// 1到7
	private String topTime;
	private String bottomTime = null;
	private List<Schedule> daySchedules;
	private List<Schedule> allSchedules;
	private String date;
	
	/**
	 * Week number derived from the configured startTime in setDateTime; used both in the title and
	 * to filter courses.
	 */
	private int zc;

	public String getTopTime() {
		return topTime;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public String getDate() {
		return date;
	}

	private void setTopTime(String topTime) {
		this.topTime = topTime;
	}

	private void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	private void setDate(String date) {
		this.date = date;
	}

	public PageDetail(List<Schedule> allSchedules) {
		this.allSchedules = allSchedules;
	}

	/**
	 * pager must already be set, or the findViewById call fails on null.
	 */
	public void initial(Context context) {
		ListView listv = (ListView) pager
				.findViewById(R.id.scheduleList);
		// 填充课程信息,生成adapter
		daySchedules = fillSchedule();

		ScheduleDayAdapter adapter = new ScheduleDayAdapter(context,
				daySchedules);
		listv.setAdapter(adapter);

	}

	/**
	 * Builds the list only on the first call; later calls return it unchanged even if setDateTime
	 * has since moved the page to another date.
	 */
	private List<Schedule> fillSchedule() {
		if (daySchedules == null) {
			daySchedules = new ArrayList<Schedule>();
		} else
			return daySchedules;

		for (Schedule schedule : allSchedules) {
			// Calendar counts Sunday as 1 and Monday as 2, while schedules use 1 for Monday
			// through 7 for Sunday: Sunday 1 maps to 7, Monday 2 to 1, Saturday 7 to 6.
			if (schedule.getWeekDay() == (weekDay == Calendar.SUNDAY ? 7 : weekDay - 1)
					&& Tools.isInArray(zc,schedule.getZc())) {
				daySchedules.add(schedule);
			}
		}
		return daySchedules;
	}

	public View getPager() {
		return pager;
	}

	public String getTitle() {
		return title;
	}

	public void setPager(View pager) {
		this.pager = pager;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	public String getBottomTime() {
		return bottomTime;
	}

	public void setDateTime(Calendar dateTime) {
		this.dateTime = dateTime;

		this.setWeekDay(dateTime.get(Calendar.DAY_OF_WEEK));
		// 计算开始周
		long startTime = Tools
				.getLong(((MyApp) MyApp.MAINACITVITY.getApplicationContext()).appConfig
						.get("startTime"));
		zc = Tools.getSubTwoWeek(startTime, dateTime.getTimeInMillis());

		setTitle("第" + zc + "周  星期" + Tools.changeIntToWeek(weekDay));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		bottomTime = sdf.format(dateTime.getTime());
	}
}
