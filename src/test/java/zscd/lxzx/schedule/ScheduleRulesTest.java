/*
 * Checks the rules the schedule is built on, with the default zone fixed to Asia/Shanghai. The
 * rules are week numbering from the term start, the compact text for a list of weeks, the ten
 * daily period times read from the season's config, and the path from AudioReceiver broadcasts to
 * AudioService changing the ringer. Each test launches the app first, so the tools, database and
 * config exist before any check. The last test writes its own term start, first-period time and
 * lessons, so its outcome depends only on today's weekday and week.
 */
package zscd.lxzx.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioManager;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;

import zscd.lxzx.AppRun;
import zscd.lxzx.schedule.model.Schedule;
import zscd.lxzx.schedule.service.*;
import zscd.lxzx.utils.*;

/** The rules the schedule's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
	Application app;

	@Before
	public void start() {
		// The expected week edges and period times below are worked out in this zone, so a host in
		// another zone would shift each midnight.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		AppRun.launch(null); // Tools, the database and the server's config
		app = ScheduleTest.app();
	}

	@Test
	public void weeksCountFromTheMondayOfStartTime() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 2026-08-24 is a Monday
		long start = f.parse("2026-08-26 00:00").getTime(); // a Wednesday, at midnight as the server sends
		// The Monday of the start's week is already week 0, even though it comes before the start
		// itself.
		assertEquals(0, Tools.getSubTwoWeek(start, f.parse("2026-08-24 00:00").getTime()));
		// The last minute of that Sunday is still week 0.
		assertEquals(0, Tools.getSubTwoWeek(start, f.parse("2026-08-30 23:59").getTime()));
		// The next Monday at midnight begins week 1.
		assertEquals(1, Tools.getSubTwoWeek(start, f.parse("2026-08-31 00:00").getTime()));
		// A Sunday start counts from the Monday six days earlier, so a Sunday sixteen weeks on
		// falls in week 16.
		assertEquals(16, Tools.getSubTwoWeek(f.parse("2026-08-30 00:00").getTime(), f.parse("2026-12-20 08:00").getTime()));
		// A date before the start's week gives 0, not a negative week.
		assertEquals(0, Tools.getSubTwoWeek(start, f.parse("2026-08-01 08:00").getTime()));
		// A start at 10:00 and a Monday 09:00 five days later still give week 1, so only calendar
		// days count, not whole seven-day spans.
		assertEquals(1, Tools.getSubTwoWeek(f.parse("2026-08-26 10:00").getTime(), f.parse("2026-08-31 09:00").getTime()));
	}

	@Test
	public void weeksTextJoinsRuns() {
		// Consecutive weeks collapse to "first-last", lone weeks stand alone, commas join them,
		// and the suffix comes once at the end.
		assertEquals("1-3,5周", ScheduleService.changeToShow(new int[] { 1, 2, 3, 5 }));
		assertEquals("1-3,5,7-8周", ScheduleService.changeToShow(new int[] { 1, 2, 3, 5, 7, 8 }));
		// Gaps of two break every run, so each week stays single.
		assertEquals("2,4,6,8周", ScheduleService.changeToShow(new int[] { 2, 4, 6, 8 }));
		assertEquals("4周", ScheduleService.changeToShow(new int[] { 4 }));
		// An empty array gives null rather than the bare suffix.
		assertNull(ScheduleService.changeToShow(new int[0]));
	}

	@Test
	public void periodTimesAreTodaysInTheSeasonsConfig() throws Exception {
		long[] times = AudioReceiver.getQuiltTime(app);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so the constants pick May through September for the summer
		// keys.
		String season = now.get(Calendar.MONTH) >= Calendar.MAY && now.get(Calendar.MONTH) <= Calendar.SEPTEMBER ? "summer_" : "winter_";
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int k = 1; k <= 5; k++) {
			String start = new Config(app).getStringValue(season + ScheduleService.jc[k]);
			// The first 11 characters are today's "yyyy-MM-dd ", so each start alarm must be
			// today's date at the configured HH:mm.
			assertEquals(f.format(now.getTime()).substring(0, 11) + start, f.format(new Date(times[2 * k - 2])));
			// Each end is 100 minutes after its start, for example 08:00 gives 09:40.
			assertEquals(times[2 * k - 2] + 100 * 60000, times[2 * k - 1]);
		}
	}

	@Test
	public void startAlarmsSilenceOnlyPeriodsWithAClassThisWeekAndEndAlarmsRestore() throws Exception {
		AppRun.waitFor(() -> new Config(app).get("winter_0102") != null); // the server's config is in
		Config config = new Config(app);
		// The start lands on last week's Monday at its last millisecond, so today is week 1 by
		// Mondays even though less than seven whole days may have passed.
		config.put("startTime", ScheduleTest.lateStart());
		// Both seasons are set so that period 1 has already begun whichever season applies.
		config.put("summer_0102", "00:00"); // the first period has begun
		config.put("winter_0102", "00:00");
		AudioReceiver.getQuiltTime(app);
		Calendar now = Calendar.getInstance();
		int day = ScheduleTest.weekday(now), week = ScheduleTest.week(now);
		// The three lessons are period 0304 today in this week, 0708 today but next week, and 0102
		// tomorrow in this week; day % 7 + 1 wraps Sunday (7) to Monday (1).
		new ScheduleService().saveScheduleToDataBase(Arrays.asList(lesson("0304", day, week),
				lesson("0708", day, week + 1), lesson("0102", day % 7 + 1, week)));
		new Config(app).put("schedule_quilt", true);
		List<Boolean> quilt = new ArrayList<Boolean>();
		for (int i = 0; i < 10; i++) { // alarm i: start (even) or end (odd) of period i/2+1
			app.sendBroadcast(new Intent(app, AudioReceiver.class).putExtra("i", i)
					.setAction(i % 2 == 0 ? "zscd.lxzx.doQuiltScheduleQuilt" : "zscd.lxzx.doNOTQuiltScheduleQuilt"));
			AppRun.idle();
			// Null records an alarm that started no service.
			Intent started = shadowOf(app).getNextStartedService();
			quilt.add(started == null ? null : started.getBooleanExtra("quilt", false));
		}
		// Only period 2 has a class today in this week, so its start (alarm 2) asks to silence and
		// its end (alarm 3) to restore; period 1's class is tomorrow and period 4's is next week,
		// so they start nothing.
		assertEquals(Arrays.asList(null, null, true, false, null, null, null, null, null, null), quilt);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate is used so that a restore can be told apart from a reset to normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		service.onStartCommand(new Intent().putExtra("quilt", true), 0, 1);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		service.onStartCommand(null, 0, 2); // restarted by the system: restores, and sets the alarms again
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Delivering the first scheduled alarm and idling lets its broadcast run, which must leave
		// the full daily set.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		AppRun.idle();
		assertEquals(10, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) { // none is due at once
			// Period 1's 00:00 start has already passed today, yet its alarm must still lie in the
			// future.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		}
	}

	/**
	 * Builds a lesson held on one weekday in a single week, named after its period key.
	 */
	private static Schedule lesson(String jc, int weekDay, int week) {
		Schedule s = new Schedule();
		s.setSubjectName("课" + jc);
		s.setJc(jc);
		s.setWeekDay(weekDay);
		s.setZc(new int[] { week });
		return s;
	}
}
