/*
 * Home-screen widget provider that shows up to three of today's classes per page. On a system
 * update or an UPDATE_ACTION broadcast, updateWidget() works out the teaching week from the stored
 * start time and reads the schedule straight from the zscd.db file. It keeps today's classes for
 * that week, sorts them by period, and fills three rows of RemoteViews. The up and down buttons
 * send UPDATE_ACTION back to this provider with a page step, which moves the static page and
 * redraws; a broadcast without a step resets to page 0.
 */
package zscd.lxzx.schedule.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.schedule.model.Schedule;
import zscd.lxzx.schedule.service.AudioReceiver;
import zscd.lxzx.schedule.service.ScheduleService;
import zscd.lxzx.utils.Config;

/**
 * 桌面课表小部件：显示今天(本周)的课，每页三节，上下按钮翻页。
 * 系统定时更新和收到"zscd.lxzx.updateWidget"广播(课表下载后)时从数据库重新读取。
 * 小部件可能在程序还没启动时更新，所以这里不用Tools和DbTools(它们要先有启动的Activity)。
 */
public class ScheduleWidget extends AppWidgetProvider {

	/**
	 * The same action serves both the page buttons and outside refresh broadcasts; only its "page"
	 * extra tells them apart.
	 */
	public static final String UPDATE_ACTION = "zscd.lxzx.updateWidget";

	private static final int ROWS = 3;
	private static final int[] JC_IDS = { R.id.jc1, R.id.jc2, R.id.jc3 };
	private static final int[] TITLE_IDS = { R.id.title1, R.id.title2, R.id.title3 };
	private static final int[] LOCATION_IDS = { R.id.location1, R.id.location2, R.id.location3 };
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7, so entry 0 is never
	 * used.
	 */
	private static final String[] WEEK = { "", "日", "一", "二", "三", "四", "五", "六" };

	// 当前显示的页
	private static int page = 0;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidget(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// super.onReceive() handles the standard widget broadcasts, and any other action is
		// ignored here.
		if (UPDATE_ACTION.equals(intent.getAction())) {
			// 翻页按钮带"page"(-1或1)，课表刷新时回到第一页
			if (intent.hasExtra("page"))
				page += intent.getIntExtra("page", 0);
			else
				page = 0;
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context,
					ScheduleWidget.class));
			updateWidget(context, manager, ids);
		}
	}

	private void updateWidget(Context context, AppWidgetManager manager,
			int[] appWidgetIds) {
		Calendar now = Calendar.getInstance();
		// A missing or non-numeric start time becomes 0 through getLong().
		int zc = getSubTwoWeek(getLong(new Config(context).get("startTime")),
				now.getTimeInMillis());
		List<Schedule> today = getTodaySchedule(context, now, zc);
		long[] times = AudioReceiver.getQuiltTime(context);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.schedulewidget);
		views.setTextViewText(R.id.widgetTitle, "今日课程  第" + zc + "周 星期"
				+ WEEK[now.get(Calendar.DAY_OF_WEEK)]);

		// Rounds the page count up with at least one page: 7 classes give (7 + 2) / 3 = 3 pages,
		// and 0 classes give 1.
		int pages = Math.max(1, (today.size() + ROWS - 1) / ROWS);
		// Clamps page into range, because the list can shrink between updates and the buttons only
		// step by one.
		if (page >= pages)
			page = pages - 1;
		if (page < 0)
			page = 0;
		for (int r = 0; r < ROWS; r++) {
			int index = page * ROWS + r;
			String jc = "", title = "", location = "";
			if (index < today.size()) {
				Schedule s = today.get(index);
				// indexOfJc() returns -1 or a value of at least 1, so k > 0 means the code was
				// found.
				int k = indexOfJc(s.getJc());
				if (k > 0) {
					// Example: k = 2 gives "3-4节 " plus the time formatted from times[2]; an
					// unknown code shows the raw jc instead.
					jc = (2 * k - 1) + "-" + (2 * k) + "节 "
							+ sdf.format(new Date(times[(k - 1) * 2]));
				} else {
					jc = s.getJc();
				}
				title = s.getSubjectName();
				location = s.getLocation();
			} else if (index == 0) {
				title = "今天没有课";
			}
			views.setTextViewText(JC_IDS[r], jc);
			views.setTextViewText(TITLE_IDS[r], title);
			views.setTextViewText(LOCATION_IDS[r], location);
		}
		// Each button is hidden when there is no page in its direction.
		views.setViewVisibility(R.id.bt_up, page > 0 ? View.VISIBLE
				: View.INVISIBLE);
		views.setViewVisibility(R.id.bt_down, page < pages - 1 ? View.VISIBLE
				: View.INVISIBLE);
		views.setOnClickPendingIntent(R.id.bt_up, getPageIntent(context, -1));
		views.setOnClickPendingIntent(R.id.bt_down, getPageIntent(context, 1));
		manager.updateAppWidget(appWidgetIds, views);
	}

	private PendingIntent getPageIntent(Context context, int step) {
		Intent intent = new Intent(context, ScheduleWidget.class);
		intent.setAction(UPDATE_ACTION);
		intent.putExtra("page", step);
		// 请求码不同，两个按钮的PendingIntent才不会互相覆盖
		return PendingIntent.getBroadcast(context, step > 0 ? 2 : 1, intent, 0);
	}

	/**
	 * 今天本周要上的课，按节次排序
	 */
	private List<Schedule> getTodaySchedule(Context context, Calendar now, int zc) {
		List<Schedule> today = new ArrayList<Schedule>();
		File dbFile = context.getDatabasePath("zscd.db");
		// Without the database file the widget shows an empty day instead of creating the
		// database.
		if (!dbFile.exists())
			return today;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.toString(),
				null, SQLiteDatabase.OPEN_READONLY);
		List<Schedule> all = new ScheduleService().getScheduleFromDB(db);
		// 课表里星期一为1,星期日为7
		int day = now.get(Calendar.DAY_OF_WEEK);
		// Converts Calendar's Sunday-first numbering to the schedule's Monday = 1: MONDAY (2)
		// becomes 1 and SUNDAY (1) becomes 7.
		int weekDay = day == Calendar.SUNDAY ? 7 : day - 1;
		for (Schedule s : all) {
			if (s.getWeekDay() == weekDay && isInArray(zc, s.getZc()))
				today.add(s);
		}
		Collections.sort(today, new Comparator<Schedule>() {
			@Override
			public int compare(Schedule a, Schedule b) {
				// An unknown jc gives -1, so those classes sort before every known period.
				return indexOfJc(a.getJc()) - indexOfJc(b.getJc());
			}
		});
		return today;
	}

	private static int indexOfJc(String jc) {
		// The search starts at 1, so entry 0 of ScheduleService.jc never matches.
		for (int i = 1; i < ScheduleService.jc.length; i++) {
			if (ScheduleService.jc[i].equals(jc))
				return i;
		}
		return -1;
	}

	private static boolean isInArray(int o, int[] arr) {
		// arr must not be null, and a class with an empty week array never matches any week.
		for (int i : arr) {
			if (i == o)
				return true;
		}
		return false;
	}

	private static long getLong(Object obj) {
		try {
			// Any object is turned into text before parsing, and anything that does not parse
			// gives 0.
			return obj == null ? 0L : Long.valueOf("" + obj);
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * 两个日期间相隔几周(各自退回到所在周的星期一再算)
	 */
	private static int getSubTwoWeek(long startTime, long endTime) {
		final long CONST_WEEK = 7L * 24 * 60 * 60 * 1000;
		Calendar before = Calendar.getInstance();
		Calendar after = Calendar.getInstance();
		before.setTime(new Date(startTime));
		after.setTime(new Date(endTime));
		int week = before.get(Calendar.DAY_OF_WEEK);
		// Calendar.MONDAY is 2, and Sunday counts as 8, so each date moves back to its own Monday:
		// Wednesday (4) moves by 2 - 4 = -2 days, and Sunday moves by 2 - 8 = -6.
		before.add(Calendar.DATE, Calendar.MONDAY - (week == Calendar.SUNDAY ? 8 : week));
		week = after.get(Calendar.DAY_OF_WEEK);
		after.add(Calendar.DATE, Calendar.MONDAY - (week == Calendar.SUNDAY ? 8 : week));
		// each keeps its time of day: rounded to whole weeks
		int result = (int) Math.round((double) (after.getTimeInMillis() - before.getTimeInMillis()) / CONST_WEEK);
		// An end before the start gives a negative difference, which is clamped to 0.
		return result < 0 ? 0 : result;
	}
}
