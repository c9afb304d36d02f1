package zscd.lxzx.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.richmedia.MediaListActivity;
import com.umeng.fb.ConversationActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import zscd.lxzx.AboutUsActivity;
import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.StartLogoActivity;
import zscd.lxzx.layout_gridviewActivity;
import zscd.lxzx.bfst.activity.BfstActivity;
import zscd.lxzx.ccsumap.MainActivity;
import zscd.lxzx.faq.activity.FaqActivity;
import zscd.lxzx.grade.activity.GradeActivity;
import zscd.lxzx.life.activity.LifeActivity;
import zscd.lxzx.news.activity.NewsActivity;
import zscd.lxzx.personalcenter.activity.LoginActivity;
import zscd.lxzx.schedule.activity.ScheduleActivity;
import zscd.lxzx.utils.Config;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.xhdh.activity.XhdhActivity;

/** The main grid's jobs, from the splash, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/** The grid, once its start-up work (backend address, app config, update prompt) is done. */
	static Activity grid() throws Exception {
		Activity grid = finished(AppRun.launch(null));
		assertTrue(grid instanceof layout_gridviewActivity);
		return grid;
	}

	/** The screen, once the backend look-up it started has ended and what it posted has run. */
	static Activity finished(Activity grid) throws Exception {
		// connectThread is a private static field of Tools. Joining it for up to 20 s lets the
		// look-up finish, and AppRun.idle then runs whatever it posted to the main thread.
		Field thread = Tools.class.getDeclaredField("connectThread");
		thread.setAccessible(true);
		((Thread) thread.get(null)).join(20000);
		AppRun.idle();
		return grid;
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void run(long millis) {
		// Advances the paused main looper's clock, running delayed work such as menu animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void key(Activity activity, int code) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// One second lets the menu settle before its offset is read.
		run(1000);
	}

	/** A finger moving from x=from to x=to in ten steps, one each step ms, then lifted. */
	static void drag(Activity activity, float from, float to, long step) {
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// y stays at 200. x moves in tenths, so dragging from 5 to 105 passes 15, 25 and so on up
		// to 105, with each move step ms after the one before.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		for (int i = 1; i <= 10; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + step * i, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, 200, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 11, MotionEvent.ACTION_UP, to, 200, 0));
		run(1000);
	}

	/** How far the grid has moved aside for the menu (0: closed), checking the menu shows just then. */
	static int menuOffset(Activity grid) {
		// The content's left edge is the menu's offset. The assertion requires the menu to be
		// visible exactly when that edge is not 0.
		int offset = grid.findViewById(R.id.md__content).getLeft();
		assertEquals(offset != 0, grid.findViewById(R.id.md__menu).getVisibility() == View.VISIBLE);
		return offset;
	}

	static JSONObject serverConfig() throws Exception {
		// Asks the backend directly for the same config the grid loads, to obtain the expected
		// values.
		return new JSONObject(new JSONService().getResult(MyApp.ip + "data/loadAppConfig", null));
	}

	@Test
	public void gridStoresTheServersAppConfigToLast() throws Exception {
		Activity grid = grid();
		assertEquals("http://api.lxzx.example/", MyApp.ip);
		JSONObject server = serverConfig();
		Config kept = new Config(grid.getApplicationContext());
		// Every key in all three arrays must have been stored with its value.
		for (String list : new String[] { "appConfigs", "summerConfig", "winterConfig" }) {
			JSONArray entries = server.getJSONArray(list);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				assertEquals(entry.getString("value"), kept.getStringValue(entry.getString("key")));
			}
		}
		assertEquals("14:00", kept.getStringValue("winter_0506"));
		assertEquals(server.getString("startTimeMillisecond"), kept.getStringValue("startTime"));
	}

	@Test
	public void updatePromptShowsTheServersDescription() throws Exception {
		grid();
		// The second entry of appConfigs is the version entry, and its description is the prompt's
		// text.
		JSONObject version = serverConfig().getJSONArray("appConfigs").getJSONObject(1);
		assertEquals("version", version.getString("key"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(version.getString("description"), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Accepting the prompt opens the download URL with ACTION_VIEW.
		assertEquals(MyApp.downloadUrl, view.getDataString());

		grid();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		// A fresh launch prompts again. Declining closes the prompt and starts nothing.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertFalse(prompt.isShowing());
		assertNull(started());
	}

	@Test
	public void slideMenuOpensByKeyOrDragAndRunsItsRows() throws Exception {
		Activity grid = grid();
		// The menu is 200 dp wide, converted to pixels.
		int menuSize = Tools.dip2px(grid, 200);
		key(grid, KeyEvent.KEYCODE_MENU);
		assertEquals(menuSize, menuOffset(grid));
		key(grid, KeyEvent.KEYCODE_MENU);
		assertEquals(0, menuOffset(grid));
		// A drag that starts at x=5, near the edge, and reaches the full width opens the menu.
		drag(grid, 5, menuSize, 10);
		assertEquals(menuSize, menuOffset(grid));
		AppRun.screenshot(grid, "main_menu_open");

		// The menu's first child is the ListView of its rows.
		ListView rows = (ListView) ((ViewGroup) grid.findViewById(R.id.md__menu)).getChildAt(0);
		assertEquals("反馈建议", ((TextView) rows.getChildAt(1)).getText().toString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(AppRun.next() instanceof ConversationActivity);

		// Saved so the wait below can tell the update dialog apart from this earlier prompt.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertEquals("正在检查更新", ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		// The expected version, log and download path are taken from stubs/data/update.json.
		JSONObject release = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/update.json")), "UTF-8"));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 " + release.getString("version"), shadowOf(update).getTitle().toString());
		assertEquals(release.getString("updateLog"), shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// Accepting shows both toasts and opens the release's path with ACTION_VIEW.
		assertTrue(ShadowToast.showedToast("开始更新") && ShadowToast.showedToast("开始下载"));
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(release.getString("path"), download.getDataString());

		rows.performItemClick(rows.getChildAt(4), 4, 4);
		Activity about = AppRun.next();
		assertTrue(about instanceof AboutUsActivity);
		AppRun.screenshot(about, "main_about");
		assertEquals("版本号:2.1", ((TextView) about.findViewById(R.id.versionView)).getText().toString());
		about.findViewById(R.id.backBtn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeLeaving() throws Exception {
		Activity grid = grid();
		key(grid, KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出掌上长大吗?", shadowOf(ask).getMessage().toString());
		// Declining leaves both the dialog and the grid closed or open as before: the dialog
		// closes and the grid stays.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertFalse(ask.isShowing());
		assertFalse(grid.isFinishing());
		key(grid, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		GridView tiles = (GridView) grid().findViewById(R.id.GridView);
		// The nine tiles, listed in grid order, with the screen each one starts.
		Class<?>[] screens = { MainActivity.class, LifeActivity.class, NewsActivity.class,
				BfstActivity.class, XhdhActivity.class, ScheduleActivity.class, FaqActivity.class,
				LoginActivity.class, GradeActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tiles.performItemClick(tiles.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void actionExtraOpensThatScreenInsteadOfTheGrid() {
		// A class name passed as the action opens that screen instead of the grid. Running 3 s
		// afterwards checks that the splash screen starts nothing later.
		assertTrue(AppRun.launch(MediaListActivity.class.getName()) instanceof MediaListActivity);
		run(3000);
		assertNull(started());
		// An unknown class name falls back to the grid.
		assertTrue(AppRun.launch("zscd.lxzx.NoSuchScreen") instanceof layout_gridviewActivity);
		// extras, but no action among them
		Robolectric.buildActivity(StartLogoActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("msg", "通知")).setup();
		assertTrue(AppRun.next() instanceof layout_gridviewActivity);
	}

	// ---- the rules these rest on

	static String connectionIp() throws Exception {
		// The listener may be called on another thread, so an array slot carries the answer back
		// and a latch signals that it has arrived, with a 20 s limit.
		final String[] ip = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		Tools.getConnectionIp(new Tools.IPConnectionListener() {
			public void getIp(String answer) {
				ip[0] = answer;
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return ip[0];
	}

	@Test
	public void backendIsTheFirstAddressThatAnswersAndFailuresKeepTheServersShape() throws Exception {
		grid();
		List<String> list = new ArrayList<String>(MyApp.IPLIST);
		String backup = "http://backup.lxzx.example/";
		try {
			// With no address chosen, the .invalid host fails first, so the backup becomes both
			// the answer and MyApp.ip.
			MyApp.ip = null;
			MyApp.IPLIST.clear();
			MyApp.IPLIST.add("http://nowhere.invalid/");
			MyApp.IPLIST.add(backup);
			assertEquals(backup, connectionIp());
			assertEquals(backup, MyApp.ip);
			MyApp.IPLIST.remove(backup);
			assertEquals(backup, connectionIp()); // kept, not asked again
			// Once MyApp.ip is cleared and only the failing address remains, the look-up yields
			// null and leaves MyApp.ip null.
			MyApp.ip = null;
			assertNull(connectionIp());
			assertNull(MyApp.ip);
			// A failed request still returns JSON, with a nonzero msg.errorCode, so callers can
			// parse it the same way as a server reply.
			JSONObject failed = new JSONObject(new JSONService().getResult("http://nowhere.invalid/data/loadAppConfig", null));
			assertTrue(failed.getJSONObject("msg").getInt("errorCode") != 0);
		} finally {
			MyApp.IPLIST.clear();
			MyApp.IPLIST.addAll(list);
		}
	}

	@Test
	public void networkTypeTellsWifiFromMobile() throws Exception {
		Activity grid = grid();
		ConnectivityManager cm = (ConnectivityManager) grid.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// The default active network gives 514.
		assertEquals(514, Tools.getAPNType(grid));
		String[] apns = { "CMNET", "3gnet", null };
		// 512 for the CMNET access point, 513 for 3gnet or for no access point.
		int[] types = { 512, 513, 513 };
		for (int i = 0; i < 3; i++) {
			NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(mobile).setExtraInfo(apns[i]);
			shadowOf(cm).setActiveNetworkInfo(mobile);
			assertEquals(types[i], Tools.getAPNType(grid));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network gives -1.
		assertEquals(-1, Tools.getAPNType(grid));
	}

	@Test
	public void streamTextKeepsCharactersSplitAcrossReads() throws Exception {
		AppRun.launch(null);
		String text = "长".repeat(3000); // 9000 bytes, a character across each 4096-byte read
		// Comparing the whole string would reveal any replacement character left by a split
		// sequence.
		assertEquals(text, Tools.convertStreamToString(new java.io.ByteArrayInputStream(text.getBytes("UTF-8"))));
	}

	@Test
	public void drawerOpensPastHalfAndClosesByATapOnTheGrid() throws Exception {
		Activity grid = grid();
		int menuSize = Tools.dip2px(grid, 200);
		drag(grid, 200, 319, 10); // not from the edge
		assertEquals(0, menuOffset(grid));
		drag(grid, 5, menuSize / 2 - 20, 300); // slowly, let go before half
		assertEquals(0, menuOffset(grid));
		drag(grid, 5, menuSize / 2 + 30, 300); // slowly, past half
		assertEquals(menuSize, menuOffset(grid));
		drag(grid, menuSize + 30, menuSize + 30, 10); // a tap on the grid
		assertEquals(0, menuOffset(grid));
	}
}
