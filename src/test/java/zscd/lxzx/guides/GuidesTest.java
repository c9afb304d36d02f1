/*
 * Tests three guide modules opened from the main grid: 学海导航, 缤纷社团 and 长大乐活. The package-private
 * static helpers are shared with GuidesOfflineTest. A typical path goes tile, then search or
 * category, then list, then row, then introduction screen. loaded waits for that screen's request
 * to end, and shows checks the dialog title, the title bar, the title text, and the WebView's HTML
 * body and base URL. Failures are produced by stopping the server or by pointing MyApp.ip at the
 * error pages.
 */
package zscd.lxzx.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;
import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.bfst.activity.BfstContentActivity;
import zscd.lxzx.life.activity.LifeContentActivity;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.xhdh.activity.XhdhContentActivity;

/** 学海导航, 缤纷社团 and 长大乐活 from the grid, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidesTest {
	/**
	 * Grid positions of the 长大乐活, 缤纷社团 and 学海导航 tiles.
	 */
	static final int LIFE = 1, BFST = 3, XHDH = 4;

	static Activity tile(Activity grid, int i) {
		((AdapterView<?>) grid.findViewById(R.id.GridView)).performItemClick(null, i, i);
		return AppRun.next();
	}

	static Activity search(Activity screen, int box, int button, String key) {
		((EditText) screen.findViewById(box)).setText(key);
		screen.findViewById(button).performClick();
		return AppRun.next();
	}

	/** Taps the category row whose first child shows the name. */
	static Activity category(Activity screen, String name) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds every view whose text contains the name, takes the first match, and clicks its
		// parent row.
		screen.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		return AppRun.next();
	}

	/** Waits for the list, then returns the text of its rows as the item layout shows it. */
	static List<String> rows(Activity list, int listId, int textId) {
		final AdapterView<?> view = (AdapterView<?>) list.findViewById(listId);
		// The list is filled after a network reply, so the test waits for its adapter.
		AppRun.waitFor(() -> view.getAdapter() != null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			// Rows are built through getView, so rows off screen are read as well.
			texts.add(text(view.getAdapter().getView(i, null, view), textId));
		}
		return texts;
	}

	static String text(Object screen, int id) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static Activity open(Activity list, int listId, int row) {
		AdapterView<?> view = (AdapterView<?>) list.findViewById(listId);
		// Clicks using a freshly built row for that position.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		return loaded(AppRun.next());
	}

	static Activity start(Class<? extends Activity> type, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
		// Opens a content screen directly with an "id" extra, skipping the list.
		return loaded(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** Waits until the screen has closed or its loading dialog is gone. */
	static Activity loaded(final Activity screen) {
		// Either outcome ends the wait: the screen closed on failure, or the loading dialog was
		// dismissed on success.
		AppRun.waitFor(() -> screen.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** The introduction screen shows title and body under the module's name (bar and dialog). */
	static void shows(Activity screen, String module, String title, String body) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is titled with the module's name. The title bar is checked only on screens
		// that have one.
		assertEquals(module, shadowOf((AlertDialog) dialog).getTitle().toString());
		if (screen.findViewById(R.id.titleBar) != null) {
			assertEquals(module, text(screen, R.id.titleBar));
		}
		assertEquals(title, text(screen, R.id.title));
		ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) screen.findViewById(R.id.content))
				.getLastLoadDataWithBaseURL();
		assertTrue(html.data, html.data.contains(body));
		// The HTML must be loaded with the backend address as its base URL.
		assertEquals(MyApp.ip, html.baseUrl);
	}

	static void toast(String text) {
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	static void back(Activity screen) {
		screen.findViewById(R.id.backBtn).performClick();
		// The screen's class name is the failure message.
		assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
	}

	@Test
	public void xhdhSearchListsModuleOneMatchesOpensOneAndReportsNone() {
		Activity xhdh = tile(AppRun.launch(null), XHDH);
		Activity list = search(xhdh, R.id.editView, R.id.searchButton, "每年");
		// The list title is "搜索:" followed by the key.
		assertEquals("搜索:每年", text(list, R.id.textView));
		// 书画协会 and 校学生会 (缤纷社团) say 每年 too, and stay out
		assertEquals(List.of("国家励志奖学金", "国家助学贷款办理", "考研自习室申请", "校园招聘会安排"),
				rows(list, R.id.listView, R.id.title));
		AppRun.screenshot(list, "xhdh_search_list");
		// Row 2 is 考研自习室申请, the third entry.
		Activity intro = open(list, R.id.listView, 2);
		shows(intro, "学海导航", "考研自习室申请", "<p>每年3月起开放考研专用自习室");
		AppRun.screenshot(intro, "xhdh_introduce");
		back(intro);
		back(list);

		Activity none = search(xhdh, R.id.editView, R.id.searchButton, "火星");
		assertEquals(List.of(), rows(none, R.id.listView, R.id.title));
		toast("-_-!:没有找到与“火星”有关的内容");
		back(xhdh);
	}

	/** Every category row of both screens lists its introductions under its name. */
	@Test
	public void categoriesListTheirIntroductionsUnderTheirNames() {
		Activity grid = AppRun.launch(null);
		Activity xhdh = tile(grid, XHDH), bfst = tile(grid, BFST);
		for (Activity screen : new Activity[] { xhdh, bfst }) {
			ArrayList<View> arrows = new ArrayList<View>();
			// Each category row carries a ">" arrow whose sibling at child index 0 holds the
			// category name.
			screen.getWindow().getDecorView().findViewsWithText(arrows, ">", View.FIND_VIEWS_WITH_TEXT);
			assertTrue(arrows.size() > 4);
			for (View arrow : arrows) {
				String name = ((TextView) ((ViewGroup) arrow.getParent()).getChildAt(0)).getText().toString();
				Activity list = category(screen, name);
				assertEquals(name, text(list, R.id.textView));
				// Every category opens a list titled with its name that contains at least one
				// introduction.
				assertTrue(name, rows(list, R.id.listView, R.id.title).size() > 0);
			}
		}
		Activity xhdhList = category(xhdh, "教务指南");
		assertEquals(List.of("选课流程", "缓考、补考与重修"), rows(xhdhList, R.id.listView, R.id.title));
		shows(open(xhdhList, R.id.listView, 1), "学海导航", "缓考、补考与重修", "补考仍不及格须重修");

		Activity bfstList = category(bfst, "文化艺术类社团");
		assertEquals(List.of("吉他社", "书画协会"), rows(bfstList, R.id.listView, R.id.title));
		AppRun.screenshot(bfstList, "bfst_list");
		Activity intro = open(bfstList, R.id.listView, 0);
		shows(intro, "缤纷社团", "吉他社", "每学期举办一次草坪音乐会");
		AppRun.screenshot(intro, "bfst_introduce");
		back(bfstList);
		back(bfst);
	}

	@Test
	public void lifeSearchListsModuleNineMatchesOpensOneAndReportsNone() {
		Activity life = tile(AppRun.launch(null), LIFE);
		// 晚 is in four 缤纷社团 introductions too
		Activity list = search(life, R.id.searchtext, R.id.searchBtn, "晚");
		assertEquals(List.of("后街小吃推荐", "周末去哪儿"), rows(list, R.id.life_list, R.id.life_text));
		AppRun.screenshot(list, "life_list");
		shows(open(list, R.id.life_list, 1), "长大乐活", "周末去哪儿", "每周五晚在报告厅放映电影");
		back(list);

		Activity none = search(life, R.id.searchtext, R.id.searchBtn, "火星");
		assertEquals(List.of(), rows(none, R.id.life_list, R.id.life_text));
		toast("-_-!:没有找到与“火星”有关的内容");
		back(life);
	}

	@Test
	public void bfstAndLifeContentShowTheirIdsIntroductionAndCloseOnIdZero() {
		AppRun.launch(null);
		Activity bfst = start(BfstContentActivity.class, 408);
		shows(bfst, "缤纷社团", "轮滑社", "提供新手教学和装备租借");
		AppRun.screenshot(bfst, "bfst_content");
		back(bfst);
		Activity life = start(LifeContentActivity.class, 904);
		shows(life, "长大乐活", "公交线路", "末班车约22:00");
		back(life);
		// An id of 0 makes either screen close at once.
		assertTrue(start(BfstContentActivity.class, 0).isFinishing());
		assertTrue(start(LifeContentActivity.class, 0).isFinishing());

		String backend = MyApp.ip;
		// Pointing at the error pages makes the 学海导航 introduction time out and close.
		MyApp.ip = AppRun.ERROR_PAGES;
		assertTrue(start(XhdhContentActivity.class, 101).isFinishing());
		toast("网络连接超时，请再试一次");
		MyApp.ip = backend;
	}

	/**
	 * When the server stops answering after the app has found it: the list shows the client's
	 * own failure reply, the 学海导航 introduction toasts a timeout and closes.
	 */
	@Test
	public void serverGoneAfterItAnswered() {
		Activity xhdh = tile(AppRun.launch(null), XHDH);
		Activity list = category(xhdh, "图书馆");
		assertEquals(2, rows(list, R.id.listView, R.id.title).size());
		// The server is stopped after the list has loaded, so only later requests fail.
		StandInServer.stop();
		Activity intro = open(list, R.id.listView, 0);
		assertTrue(intro.isFinishing());
		toast("网络连接超时，请再试一次");

		Activity none = search(xhdh, R.id.editView, R.id.searchButton, "每年");
		assertEquals(List.of(), rows(none, R.id.listView, R.id.title));
		toast("-_-!:网络连接失败，请检查网络");
		// The search list stays open, empty, and reports the failure through a toast instead of
		// closing.
		assertTrue(!none.isFinishing());
	}
}
