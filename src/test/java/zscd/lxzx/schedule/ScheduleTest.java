/*
 * Drives the schedule screens as a user would, under Robolectric. Each test launches the app
 * through AppRun, binds the school account from the personal centre, opens the week table from
 * grid tile 5 and downloads the schedule by answering the verification dialog. It then checks the
 * week table, day view, smart-mute alarms and home-screen widget against the first account's
 * schedule in stubs/data/jwc_accounts.json. The helpers at the end work out each expected value on
 * their own: week numbers from the config's startTime, weekdays numbered 1 to 7, period times from
 * the season's config, and the classes held on a date. Steps must run in order: the account is
 * bound before a download, and reads wait until the first cell is filled.
 */
package zscd.lxzx.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.StandInServer;
import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.schedule.activity.*;
import zscd.lxzx.schedule.model.WeekDayAdapter;
import zscd.lxzx.schedule.service.*;
import zscd.lxzx.schedule.view.ScheduleWidget;
import zscd.lxzx.utils.*;

/** The schedule's jobs, each from the main grid, against the stand-in server and its school data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest {
	/**
	 * The application is shared with ScheduleRulesTest.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void atSchool() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the phone's zone
	}

	@Test
	public void weekTableShowsTheSavedClassesAndTheWeek() throws Exception {
		Activity table = downloadedTable(AppRun.launch(null));
		AppRun.screenshot(table, "schedule_week_table");
		assertEquals(title(Calendar.getInstance()), text(table, R.id.titleBarTime));
		// Maps each subject name to the background colour of its cells, so every cell of a subject
		// must share one colour.
		Map<String, Integer> colours = new HashMap<String, Integer>();
		for (int jc = 1; jc <= 5; jc++) {
			for (int day = 1; day <= 7; day++) {
				View cell = cellView(table, jc, day);
				int colour = ((ColorDrawable) cell.findViewById(R.id.tbGezi).getBackground()).getColor();
				String expected = "";
				// A null date returns every class, whatever its weeks.
				for (JSONObject c : classes(null)) {
					if (c.getInt("weekday") == day && c.getString("JC").equals(ScheduleService.jc[jc])) {
						// A filled cell shows name, location, weeks with the suffix, and teacher
						// on four lines; a cell with no class stays empty.
						expected = c.getString("name") + "\n" + c.getString("location") + "\n" + c.getString("weeks")
								+ "周\n" + c.getString("teacher");
						// On a subject's first cell, getOrDefault returns the cell's own colour,
						// so only its later cells are really compared.
						assertEquals(colour, (int) colours.getOrDefault(c.getString("name"), colour));
						colours.put(c.getString("name"), colour);
					}
				}
				assertEquals(expected, text(cell, R.id.tbContent));
				// Every cell must be as wide as the first, so the columns stay even.
				assertEquals(cellView(table, 1, 1).getWidth(), cell.getWidth());
			}
		}
		assertEquals(8, new HashSet<Integer>(colours.values()).size()); // 9 subjects, 8 colours
	}

	@Test
	public void dayViewShowsEachDaysClassesWithTheirTimes() throws Exception {
		Activity table = downloadedTable(AppRun.launch(null));
		// Menu item 0 switches to the day view and finishes the table.
		menu(table, 0);
		Activity day = AppRun.next();
		assertTrue(day instanceof ScheduleDayViewActivity && table.isFinishing());
		ViewPager pager = (ViewPager) day.findViewById(R.id.weekDayPager);
		Calendar date = Calendar.getInstance();
		// Page 25 shows today, and each later page shows the next day, so the date advances with
		// the page.
		for (int page = 25; page < 28; page++, date.add(Calendar.DATE, 1)) {
			pager.setCurrentItem(page, false); // where a swipe ends
			// Idling lets the page change update the title and the bottom date.
			AppRun.idle();
			assertEquals(title(date), text(day, R.id.titleBarTime));
			assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(date.getTime()), text(day, R.id.schedule_bottomTime));
			ListView list = (ListView) ((WeekDayAdapter) pager.getAdapter()).getPageDetail(page).getPager()
					.findViewById(R.id.scheduleList);
			// Rows must follow the JSON order of that date's classes.
			List<JSONObject> expected = classes(date);
			assertEquals(expected.size(), list.getAdapter().getCount());
			for (int i = 0; i < expected.size(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				JSONObject c = expected.get(i);
				// The row's texts, read in this order, must match name, location, teacher, weeks,
				// period key and its time span.
				assertEquals(c.getString("name") + c.getString("location") + c.getString("teacher") + c.getString("weeks")
						+ "周" + c.getString("JC") + period(c.getString("JC")), text(row, R.id.title)
						+ text(row, R.id.location) + text(row, R.id.teacher) + text(row, R.id.zc) + text(row, R.id.jc)
						+ text(row, R.id.time));
			}
		}
		// Back on today's page for the screenshot.
		pager.setCurrentItem(25, false);
		AppRun.screenshot(day, "schedule_day_view");
		// Item 0 in the day view returns to the week table and finishes the day view.
		menu(day, 0);
		assertTrue(AppRun.next() instanceof ScheduleActivity && day.isFinishing());
	}

	@Test
	public void downloadNeedsABoundAccountAndTheRightCode() throws Exception {
		// The table opens before any account is bound.
		Activity grid = AppRun.launch(null), table = tap(grid, 5);
		menu(table, 1);
		// Without a bound account, the download stops at a toast asking to bind first.
		assertEquals("还未绑定教务处账号，请到个人中心进行账号绑定", ShadowToast.getTextOfLatestToast());
		bindSchoolAccount(grid);
		menu(table, 1);
		// A wrong code must fail with a toast, not fill the table.
		answerCode(table, false);
		AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the broadcasts makes get(0) below the first broadcast sent after the successful
		// download.
		shadowOf(app()).clearBroadcastIntents();
		menu(table, 1);
		answerCode(table, true);
		AppRun.waitFor(() -> !cell(table, 1, 1).isEmpty());
		// The Monday first-period cell must hold that class's name, room and weeks.
		assertTrue(cell(table, 1, 1).startsWith("操作系统\n一教201\n1-16周"));
		Intent sent = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("zscd.lxzx.updateWidget", sent.getAction());
		// The widget update is addressed to ScheduleWidget explicitly, not broadcast widely.
		assertEquals(ScheduleWidget.class.getName(), sent.getComponent().getClassName());
		// A freshly opened table shows data without a new download, so the schedule was stored.
		assertTrue(cell(tap(grid, 5), 5, 3).startsWith("数据库原理实验\n实验楼B302")); // saved
	}

	@Test
	public void smartMuteSilencesThePeriodsWithAClass() throws Exception {
		Activity table = downloadedTable(AppRun.launch(null));
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		menu(table, 2); // on
		// Delivering the first scheduled alarm after switching on must leave ten daily alarms.
		fire(alarms, 0);
		// The list is copied, because the scheduled alarms change as alarms fire.
		List<ScheduledAlarm> daily = new ArrayList<ScheduledAlarm>(alarms.getScheduledAlarms());
		assertEquals(10, daily.size());
		List<String> busy = new ArrayList<String>();
		// Collects the period keys of today's classes.
		for (JSONObject c : classes(Calendar.getInstance())) {
			busy.add(c.getString("JC"));
		}
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		for (int jc = 1; jc <= 5; jc++) {
			// The daily alarms come in pairs, start then end, for periods 1 to 5.
			ScheduledAlarm start = daily.get(2 * jc - 2), end = daily.get(2 * jc - 1);
			// Trigger times must match the period's span, for example 08:00-09:40.
			assertEquals(period(ScheduleService.jc[jc]), hhmm(start.triggerAtTime) + "-" + hhmm(end.triggerAtTime));
			// Each alarm repeats every 24 hours.
			assertEquals(24 * 3600000L, start.interval);
			alarms.fireAlarm(start);
			runService();
			// A start silences only a period that has a class today; otherwise vibrate stays.
			assertEquals(busy.contains(ScheduleService.jc[jc]) ? AudioManager.RINGER_MODE_SILENT
					: AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
			alarms.fireAlarm(end);
			runService();
			// An end always leaves vibrate, whether or not its start silenced the phone.
			assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		}
		ShadowAlarmManager.reset(); // a reboot
		// The boot broadcast must schedule the alarms again.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle();
		fire(alarms, 0);
		assertEquals(10, alarms.getScheduledAlarms().size());
		// Fires the start of today's first busy period (index 2k-2 for period k), so the phone is
		// silent when mute is switched off; with no class today it fires alarm 0 instead.
		fire(alarms, busy.isEmpty() ? 0 : 2 * Arrays.asList(ScheduleService.jc).indexOf(busy.get(0)) - 2);
		menu(table, 2); // off
		runService();
		// Switching off restores the ringer that the silence replaced.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		fire(alarms, 0);
		fire(alarms, 0);
		// After switching off and delivering what remains, no alarm is left scheduled.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void widgetShowsTodaysClasses() throws Exception {
		Activity grid = AppRun.launch(null);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		View widget = widgets.getViewFor(widgets.createWidget(ScheduleWidget.class, R.layout.schedulewidget));
		// Before any download, the first row reads that there is no class today.
		assertEquals("今天没有课", text(widget, R.id.title1));
		// Waits for the server's config before writing startTime over it.
		AppRun.waitFor(() -> config("startTime") != null);
		// Puts the term start on last week's Monday, so today is week 1 whatever the date.
		new Config(app()).put("startTime", lateStart());
		downloadedTable(grid); // tells the widget to refresh
		Calendar now = Calendar.getInstance();
		// The widget's title uses a single space after the week, where the title bar uses two.
		assertEquals("今日课程  " + title(now).replace("周  ", "周 "), text(widget, R.id.widgetTitle));
		List<JSONObject> today = classes(now);
		// Three rows, each made of period, name and location ids.
		int[] ids = { R.id.jc1, R.id.title1, R.id.location1, R.id.jc2, R.id.title2, R.id.location2, R.id.jc3,
				R.id.title3, R.id.location3 };
		for (int i = 0; i < 3; i++) {
			// With no class today, the first row reads that there is no class and the other rows
			// stay empty.
			String expected = i == 0 ? "今天没有课" : "";
			if (i < today.size()) {
				JSONObject c = today.get(i);
				int k = Arrays.asList(ScheduleService.jc).indexOf(c.getString("JC"));
				// Period k is shown as "(2k-1)-2k", then its start time and the class; for
				// example, k = 3 with an 08:00 start gives "5-6" and "08:00".
				expected = (2 * k - 1) + "-" + 2 * k + "节 " + period(c.getString("JC")).substring(0, 5) + c.getString("name")
						+ c.getString("location");
			}
			assertEquals(expected, text(widget, ids[3 * i]) + text(widget, ids[3 * i + 1]) + text(widget, ids[3 * i + 2]));
		}
	}

	// ---- the user's steps

	private static Activity tap(Activity grid, int tile) {
		// The tile index serves as the position and as the id of the click.
		GridView g = (GridView) grid.findViewById(R.id.GridView);
		g.performItemClick(g.getChildAt(tile), tile, tile);
		return AppRun.next();
	}

	private static void touch(View v) {
		// A down and up at (1,1) reach views that respond to touch events rather than to clicks.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Opens the title bar's menu and picks an item. */
	private static void menu(Activity screen, int item) {
		screen.findViewById(R.id.btFunction).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) pop.findViewById(R.id.listView)).performItemClick(null, item, item);
		// Idling lets the picked item's work and any new activity run.
		AppRun.idle();
	}

	/** Types the code that the screen's verification picture shows (or a wrong one) and confirms. */
	private static void answerCode(Activity screen, boolean right) throws Exception {
		// Reads the screen's private "dialog" field by reflection, since the dialog is not
		// reachable through views.
		java.lang.reflect.Field f = screen.getClass().getDeclaredField("dialog");
		f.setAccessible(true);
		VerifyDialog d = (VerifyDialog) f.get(screen);
		// Waits until the dialog holds a session id, so the server has issued a code for it.
		AppRun.waitFor(() -> d.getJsessionid() != null);
		AlertDialog alert = d.getDialog();
		// The right code is the one issued for this session; prefixing "x" makes a wrong one.
		String code = StandInServer.issuedCode(d.getJsessionid());
		((EditText) alert.findViewById(R.id.verify)).setText(right ? code : "x" + code);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Logs in from the grid's personal centre and binds the school account there. */
	private static void bindSchoolAccount(Activity grid) throws Exception {
		// Tile 7 opens the login screen of the personal centre.
		Activity login = tap(grid, 7);
		((EditText) login.findViewById(R.id.email)).setText("zhangsan@example.com");
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		touch(login.findViewById(R.id.login_bt));
		// The screen shown after login holds the button that opens the school-account binding.
		AppRun.next().findViewById(R.id.jwc_bt).performClick();
		Activity bind = AppRun.next();
		((EditText) bind.findViewById(R.id.jwc_name)).setText("202401010101");
		((EditText) bind.findViewById(R.id.jwc_password)).setText("jwc123456");
		touch(bind.findViewById(R.id.save_bt));
		// Binding also asks for a verification code.
		answerCode(bind, true);
		// The bind screen finishes only once the binding succeeds.
		AppRun.waitFor(() -> bind.isFinishing());
	}

	/** Binds the account, opens the week table and downloads the schedule. */
	private static Activity downloadedTable(Activity grid) throws Exception {
		bindSchoolAccount(grid);
		Activity table = tap(grid, 5);
		menu(table, 1);
		answerCode(table, true);
		AppRun.waitFor(() -> !cell(table, 1, 1).isEmpty());
		return table;
	}

	/** Delivers the broadcast of the alarm due at that place, and runs the service it starts. */
	private static void fire(ShadowAlarmManager alarms, int index) {
		alarms.fireAlarm(alarms.getScheduledAlarms().get(index));
		runService();
	}

	private static void runService() {
		AppRun.idle();
		// Takes the next service started from the queue, so each call handles one start.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null) {
			// Runs the service's full life cycle with the started intent.
			Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1).destroy();
		}
	}

	// ---- what the screens should show

	private static String text(Object in, int id) {
		// Accepts either an activity or a view to search in.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static View cellView(Activity table, int jc, int day) {
		// The row index is the period number and the child index is the weekday, both counted from
		// 1.
		return ((ViewGroup) ((TableLayout) table.findViewById(R.id.scheduleTable)).getChildAt(jc)).getChildAt(day);
	}

	private static String cell(Activity table, int jc, int day) {
		return text(cellView(table, jc, day), R.id.tbContent);
	}

	private static String config(String key) {
		return new Config(app()).getStringValue(key);
	}

	/** The week of a date: whole weeks from the Monday of the config's startTime. */
	static int week(Calendar date) {
		ZoneId zone = ZoneId.systemDefault();
		// Whole weeks between the two Mondays; for example, a Wednesday start and the following
		// Monday give 1.
		return (int) ChronoUnit.WEEKS.between(
				Instant.ofEpochMilli(Long.parseLong(config("startTime"))).atZone(zone).toLocalDate().with(DayOfWeek.MONDAY),
				date.toInstant().atZone(zone).toLocalDate().with(DayOfWeek.MONDAY));
	}

	/** A term start later in its day than any time now: last week's Monday, 23:59:59.999. */
	static String lateStart() {
		Calendar c = Calendar.getInstance();
		// On a Wednesday (3) this goes back 9 days, and on a Monday (1) back 7, to last week's
		// Monday either way.
		c.add(Calendar.DATE, -6 - weekday(c));
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return String.valueOf(c.getTimeInMillis());
	}

	/** 1 for Monday to 7 for Sunday. */
	static int weekday(Calendar date) {
		// Calendar counts Sunday as 1, so Sunday gives (1+5)%7+1 = 7 and Monday (2) gives 1.
		return (date.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	private static String title(Calendar date) {
		// The leading space makes index 1 Monday.
		return "第" + week(date) + "周  星期" + " 一二三四五六日".charAt(weekday(date));
	}

	/** A period's time in this season's config: its start and 100 minutes later. */
	private static String period(String jc) throws Exception {
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String start = config((month >= 5 && month <= 9 ? "summer_" : "winter_") + jc);
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
		// Parsing and formatting in the same zone keep the wall-clock time, so "08:00" gives
		// "08:00-09:40".
		return start + "-" + hhmm(f.parse(start).getTime() + 100 * 60000);
	}

	private static String hhmm(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/** The account's classes in the stand-in school system, or those held on a date: its weekday, its week among theirs. */
	private static List<JSONObject> classes(Calendar date) throws Exception {
		// Only the first account's schedule is used.
		JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/jwc_accounts.json")), "UTF-8"))
				.getJSONObject(0).getJSONArray("schedule");
		List<JSONObject> on = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			// A null date keeps every class.
			boolean held = date == null;
			for (String weeks : c.getString("weeks").split(",")) { // such as 1-8,10-17
				// A single week such as "5" has one end, which serves as both bounds.
				String[] ends = weeks.split("-");
				// A class is held if its weekday matches and the date's week falls within any of
				// its ranges.
				held |= date != null && c.getInt("weekday") == weekday(date) && week(date) >= Integer.parseInt(ends[0])
						&& week(date) <= Integer.parseInt(ends[ends.length - 1]);
			}
			if (held) {
				on.add(c);
			}
		}
		return on;
	}
}
