/*
 * Drives the campus map screen, which opens from the grid's first tile, under Robolectric. A
 * custom WebView shadow tracks zoom between 1x and 4x the display density in steps of 1.25. It
 * also gives the view a real frame, and handles the activity's javascript:scollTo calls by
 * scrolling to the map point and, if asked, popping a board. Each test calls open and usually
 * load, which replays page start, page finish and the page's finishedLoading bridge call. later
 * then advances the main looper's clock so delayed work runs. Helpers read layout params, the last
 * URL, toasts and private fields to check positions and text.
 */
package zscd.lxzx.ccsumap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.*;
import android.location.LocationManager;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import java.time.Duration;
import java.util.*;
import java.util.stream.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.*;
import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.ccsumap.model.*;

/** The campus map from the grid's first tile. The test plays the WebView engine and the map page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapTest.Engine.class)
public class MapTest {
	/**
	 * Handed back to the WebViewClient callbacks as the URL that started and finished loading.
	 */
	static final String PAGE = "file:///android_asset/mapHtml/ccsumap.html";

	/** The engine: zoom from 1x to 4x the density (the page's viewport) by 1.25; the view's frame; the page's scollTo. */
	@Implements(WebView.class)
	public static class Engine extends ShadowWebView {
		@RealObject WebView web;
		/**
		 * Starts negative, so the first getScale call sets it to the display density, which is
		 * zoom 1.
		 */
		float scale = -1;

		@Implementation protected float getScale() {
			return scale < 0 ? scale = web.getResources().getDisplayMetrics().density : scale;
		}

		@Implementation protected boolean zoomIn() {
			// At density 1.5, each zoomIn goes 1.5, then 1.875, and so on, capped at 6.0, which is
			// 4x. Clicks past the cap leave it at 6.0.
			scale = Math.min(4 * web.getResources().getDisplayMetrics().density, getScale() * 1.25f);
			return true;
		}

		@Implementation protected boolean zoomOut() {
			scale = Math.max(web.getResources().getDisplayMetrics().density, getScale() / 1.25f);
			return true;
		}

		@Implementation protected boolean setFrame(int l, int t, int r, int b) {
			// @Direct calls the real View.setFrame, so the WebView gets the width and height that
			// the scroll centring below subtracts.
			return reflector(Frame.class, web).setFrame(l, t, r, b);
		}

		@Override @Implementation protected void loadUrl(String url) {
			// super records the URL, which url() reads back.
			super.loadUrl(url);
			if (url.startsWith("javascript:scollTo(")) { // the page, later: centre (x/4, y/4); a place id pops its board
				// 19 is the length of "javascript:scollTo(", and the closing ")" is dropped. For
				// example, "javascript:scollTo(3000,3100,0)" gives the args 3000, 3100 and 0.
				String[] args = url.substring(19, url.length() - 1).split(",");
				// Posted, so the scroll runs on the next looper idle rather than inside the
				// activity's own loadUrl call.
				web.post(() -> {
					// A map point divided by 4 and multiplied by the scale gives view pixels, and
					// half the view is subtracted to centre it, floored at 0. At scale 2 on a
					// 480-wide view, x 3000 scrolls to 3000/4*2-240 = 1260.
					web.scrollTo(Math.max(0, (int) (Float.parseFloat(args[0]) / 4 * getScale() - web.getWidth() / 2)),
							Math.max(0, (int) (Float.parseFloat(args[1]) / 4 * getScale() - web.getHeight() / 2)));
					// A third argument other than 0 is a place id, whose info board the page pops.
					if (!args[2].equals("0")) {
						bridge(web, "popupInfoBoard", Integer.parseInt(args[2]));
					}
				});
			}
		}
	}

	/**
	 * Reflector view of View, used only to reach the real setFrame.
	 */
	@ForType(View.class)
	interface Frame {
		@Direct boolean setFrame(int l, int t, int r, int b);
	}

	/** The page calls the activity's JavaScript bridge. */
	static void bridge(WebView web, String name, int... id) {
		// The activity registers its bridge object under the name ccsuMap. It is fetched here, and
		// the named method is called on it by reflection, with one int argument when an id is
		// given.
		Object page = shadowOf(web).getJavascriptInterface("ccsuMap");
		if (id.length == 0) {
			ReflectionHelpers.callInstanceMethod(page, name);
		} else {
			ReflectionHelpers.callInstanceMethod(page, name, ReflectionHelpers.ClassParameter.from(int.class, id[0]));
		}
	}

	@Test
	public void mapOpensWithADialogAndATagPerPlaceAndLoadingClosesIt() {
		open();
		// open leaves a ProgressDialog up while the page loads.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		shadowOf(mv).getWebViewClient().onPageStarted(mv, PAGE, null);
		// The map view stays hidden from page start until page finish.
		assertFalse(shown(mv));
		assertEquals("第一教学楼 图书馆 行政楼 第一食堂 体育馆 学生宿舍一栋 校医院 南校门",
				kids(LocationTag.class).stream().map(LocationTag::getLocationName).collect(Collectors.joining(" ")));
		later(100);
		shadowOf(mv).getWebViewClient().onPageFinished(mv, PAGE);
		assertTrue(shown(mv));
		// On finish, the map scrolls to its opening point with place id 0, so no board pops.
		assertEquals("javascript:scollTo(2692,5315,0)", url());
		// onPageFinished alone does not close the dialog. Only the page's finishedLoading call,
		// followed by 300 ms, dismisses it.
		assertTrue(dialog.isShowing());
		bridge(mv, "finishedLoading");
		later(300);
		assertFalse(dialog.isShowing());
		AppRun.screenshot(map, "map_tags");
	}

	@Test
	public void zoomStopsAt4And1TimesTheDensityAndTagsShowFromTheirScale() {
		open();
		load();
		// Each pass clicks until its end toast appears. The check n < 20 stops a loop that never
		// ends, and after every click each tag must be shown exactly when its showScale is at most
		// the current zoom.
		for (String[] end : new String[][] { { "4", "已经放大到最大了" }, { "1", "已经缩小到最小了" } }) {
			for (int n = 0; !end[1].equals(ShadowToast.getTextOfLatestToast()); n++) {
				assertTrue(n < 20);
				v(end[0].equals("4") ? R.id.bt_zoomIn : R.id.bt_zoomOut).performClick();
				// Lets the zoom's delayed relayout run before the tags are checked.
				later(300);
				for (LocationTag t : kids(LocationTag.class)) {
					assertEquals(t.getLocationName(), t.getShowScale() <= zoom(), shown(t));
				}
			}
			// The loop stops only on the end toast, so zoom must then sit exactly at the cap, 4,
			// or the floor, 1.
			assertEquals(Float.parseFloat(end[0]), zoom(), 0.001);
		}
	}

	@Test
	public void searchSuggestsNamesAndScrollsToThePlaceOfAPlaceDepartmentOrContact() {
		open();
		load();
		AutoCompleteTextView box = v(R.id.search);
		View go = v(R.id.bt_startSearch);
		// With an empty box, the first click only shows the box.
		go.performClick();
		assertTrue(shown(box));
		box.setText("食");
		// Suggestions arrive asynchronously, so the test waits for 3 of them. The three hold 食 at
		// the start, in the middle and second, so matching is on any part of a name.
		AppRun.waitFor(() -> box.getAdapter().getCount() == 3);
		assertEquals(Set.of("第一食堂", "饮食服务中心", "食堂值班室"), IntStream.range(0, 3).mapToObj(box.getAdapter()::getItem).collect(Collectors.toSet()));
		// A place, a department and a contact each resolve to a map point and a place id. For
		// example, 体育馆 gives (4100.0, 4300.0) with id 5. Each search scrolls there, hides the box
		// and clears it.
		for (String[] find : new String[][] { { "体育馆", "4100.0,4300.0,5" }, { "教务处", "2700.0,4700.0,3" }, { "借阅处", "3000.0,3100.0,2" } }) {
			// A successful search hides the box, so it is reopened before the next search.
			if (!shown(box)) {
				go.performClick();
			}
			box.setText(find[0]);
			go.performClick();
			assertEquals("javascript:scollTo(" + find[1] + ")", url());
			assertFalse(shown(box));
			assertEquals("", box.getText().toString());
		}
		go.performClick();
		box.setText("不存在");
		// Waits until the suggestions have emptied before searching for a name that does not
		// exist.
		AppRun.waitFor(() -> box.getAdapter().getCount() == 0);
		go.performClick();
		// A search with no match keeps the box open and loads no new URL, so the last scroll
		// stays.
		assertTrue(shown(box));
		assertEquals("javascript:scollTo(3000.0,3100.0,2)", url());
	}

	@Test
	public void aTagPopsItsBoardWhichOpensTheDetailsAndTheStreetView() {
		open();
		load();
		LocationTag place = tag("行政楼");
		place.performClick();
		// Lets the posted board creation run.
		AppRun.idle();
		InfoBoard board = kids(InfoBoard.class).get(0);
		assertTrue(shown(board));
		assertEquals("行政楼", text(board.findViewById(R.id.location_name)));
		// The board sits just above its tag: its bottom edge is the tag's top, and their
		// horizontal centres match within 1 px.
		assertEquals(place.getTop(), lp(board).y + lp(board).height);
		assertEquals(place.getLeft() + place.getWidth() / 2f, lp(board).x + lp(board).width / 2f, 1);
		AppRun.screenshot(map, "info_board");
		board.findViewById(R.id.detail).performClick();
		Activity details = AppRun.next();
		assertEquals("行政楼", text(details.findViewById(R.id.title)));
		View article = details.findViewById(R.id.article);
		assertTrue(text(article).startsWith("行政楼是学校各职能部门的办公地点"));
		Gallery gallery = details.findViewById(R.id.gallery);
		// Gallery position 2 returns the same drawable object as position 0, while position 1
		// differs.
		assertSame(picture(gallery, 0), picture(gallery, 2));
		assertNotSame(picture(gallery, 0), picture(gallery, 1));
		AppRun.screenshot(details, "details");
		// The place's departments list has two rows. In each row, the second child is a web link,
		// the third is the mail line, and the fourth is the contact, which carries a tel: link.
		ListView departments = details.findViewById(R.id.conection);
		assertEquals(2, departments.getAdapter().getCount());
		ViewGroup row = (ViewGroup) departments.getAdapter().getView(0, null, departments);
		assertEquals("教务处", text(row.findViewById(R.id.ItemTitle)));
		assertEquals("http://jwc.campus.example/", link(row.findViewById(R.id.ItemText1)));
		assertEquals("邮箱：jwc@campus.example", text(row.findViewById(R.id.ItemText2)));
		assertEquals("联系人：刘老师\n电话：0731-55500201 tel:073155500201", text(row.getChildAt(3)) + " " + link(row.getChildAt(3)));
		// button2 swaps the article for the departments list, and button1 swaps it back.
		details.findViewById(R.id.button2).performClick();
		assertTrue(shown(departments));
		assertFalse(shown(article));
		AppRun.screenshot(details, "details_departments");
		details.findViewById(R.id.button1).performClick();
		assertTrue(shown(article));
		board.performClick();
		// Clicking the board itself starts the details screen again, with this place's id, 3, as
		// its extra.
		assertEquals(3, shadowOf(map.getApplication()).getNextStartedActivity().getIntExtra("locationId", 0));
		board.findViewById(R.id.jiejing).performClick();
		// The street-view button opens a page whose text holds the street-view id and the map
		// point. street() pulls them out.
		assertEquals("sv-0003 行政楼 (2700, 4700)", street());

		// a place with no pictures folder: its details, with an empty gallery
		Activity bare = org.robolectric.Robolectric.buildActivity(IntroduceLocation.class,
				new android.content.Intent().putExtra("locationId", 9)).setup().get();
		AppRun.idle();
		assertEquals(0, ((Gallery) bare.findViewById(R.id.gallery)).getChildCount());
	}

	@Test
	public void gunsightShowsFixesOnCampusScrollingOnceAndWarnsOffCampus() {
		open();
		load();
		ImageButton gun = v(R.id.bt_startLocation);
		gun.performClick();
		// Switching on location swaps the icon to the open gunsight and shows the accuracy circle.
		assertEquals(R.drawable.gunsight_opend, res(gun.getDrawable()));
		assertTrue(shown(mv.circular));
		fix(113.0334436, 28.2528736, 25);
		// This fix maps to map point (3000, 3100). The marker's centre and the circle's centre sit
		// on that point, scaled to the view, and the circle is twice the accuracy times zoom wide,
		// so 50 px at zoom 1 for 25 m.
		assertEquals(3000, mv.me.getMapx());
		assertEquals(3000 / 4f * mv.getScale(), lp(mv.me).x + lp(mv.me).width / 2f, 1);
		assertEquals(3100 / 4f * mv.getScale(), lp(mv.circular).y + lp(mv.circular).height / 2f, 1);
		assertEquals(2 * 25 * zoom(), lp(mv.circular).width, 1);
		// The first fix scrolls to the point. A later fix moves the marker, but the last URL stays
		// the same.
		assertEquals("javascript:scollTo(3000,3100,0)", url());
		v(R.id.bt_zoomIn).performClick();
		// A zoom hides the circle until the delayed relayout 300 ms later.
		assertFalse(shown(mv.circular));
		later(300);
		assertTrue(shown(mv.circular)); // back after the zoom
		fix(113.03400505, 28.25237054, 40);
		assertEquals(3200, mv.me.getMapx());
		assertEquals("javascript:scollTo(3000,3100,0)", url());
		mv.me.performClick();
		View mine = kids(MyInfoBoard.class).get(0);
		assertTrue(shown(mine));
		// The own-location board shows the fix's accuracy, 40, in its text_jingdu field.
		assertEquals("40", text(mine.findViewById(R.id.text_jingdu)));
		AppRun.screenshot(map, "my_location");
		mine.findViewById(R.id.ibtnJiejing).performClick();
		// Street view for your own position has no id, shown as 无, and uses the marker's map
		// point.
		assertEquals("无 我在这里 (3200, 3300)", street());
		gun.performClick();
		// Switching location off hides the circle, and later fixes no longer move the marker.
		assertEquals(R.drawable.gunsight, res(gun.getDrawable()));
		assertFalse(shown(mv.circular));
		fix(113.0334436, 28.2528736, 25);
		assertEquals(3200, mv.me.getMapx());
		gun.performClick();
		// Switched back on, a fix far off campus only raises a warning toast.
		fix(116.4, 39.9, 25);
		assertEquals("您不在我们校内，无法定位到您的位置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSlidesInAndOutAndOpensSettingsNavigationToTheCampusEdgeAndHelp() {
		open();
		load();
		SlidingLayout sliding = v(R.id.slidingLayout);
		ImageButton menu = v(R.id.menuButton);
		// Scroll position with the menu hidden, compared again after the menu closes.
		int hidden = sliding.getScrollX();
		menu.performClick();
		// Time for the slide to finish.
		later(400);
		AppRun.screenshot(map, "map_menu"); // drawing a frame moves the slide on
		assertTrue(sliding.isLeftLayoutVisible());
		assertEquals(0, sliding.getScrollX());
		assertEquals(R.drawable.bt_left, res(menu.getDrawable()));
		v(R.id.slidingMenu_button1).performClick();
		// The first menu button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map.getApplication()).getNextStartedActivity().getAction());
		View nav = v(R.id.slidingMenu_button2);
		nav.performClick();
		// Navigation mode on: unlike the gunsight, every fix scrolls the map.
		assertEquals(R.drawable.navigator_on, res(nav.getBackground()));
		fix(113.04185175, 28.24558929, 10); // (6000, 6000): every fix scrolls, up to the campus edge
		assertEquals("javascript:scollTo(6000,6000,0)", url());
		fix(0, 0, 30); // an empty fix keeps the last point
		assertEquals(6000, mv.me.getMapx());
		assertEquals(30, mv.me.getRadius(), 0);
		fix(113.04185455, 28.2528736, 10); // x 6001
		assertEquals("您不在我们校内，无法定位到您的位置", ShadowToast.getTextOfLatestToast());
		fix(113.0334436, 28.26066377, 10); // y -1
		// Both out-of-range fixes raised the toast and neither scrolled the map, so the URL is
		// still the edge point.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("javascript:scollTo(6000,6000,0)", url());
		nav.performClick();
		assertEquals(R.drawable.navigator_off, res(nav.getBackground()));
		// Switching navigation off also hides the circle.
		assertFalse(shown(mv.circular));
		v(R.id.slidingMenu_button3).performClick();
		// The third menu button opens Help.
		assertTrue(AppRun.next() instanceof Help);
		menu.performClick();
		later(400);
		AppRun.screenshot(map, "map_menu_closed");
		assertEquals(hidden, sliding.getScrollX());
		assertEquals(R.drawable.bt_right, res(menu.getDrawable()));
	}

	@Test
	public void compassReadingsTurnTheSpriteTheShortWayRound() {
		open();
		later(40); // the compass updater runs before the page starts
		load();
		SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
		// Sends an orientation reading of 90°. The sprite turns gradually: after 20 ms it lies
		// strictly between 0 and 45, so it went the short way and not through 360. After 3 s it
		// settles at 90.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getSensorList(Sensor.TYPE_ORIENTATION).get(0)).setValues(new float[] { 90, 0, 0 }).build());
		later(20);
		assertTrue(heading() > 0 && heading() < 45);
		later(3000);
		assertEquals(90, heading(), 0.5);
	}

	@Test
	public void tagsStandOnTheirPointAndAPoppedOneShowsUntilItsBoardLosesFocus() {
		open();
		load();
		LocationTag clinic = tag("校医院");
		// A tag's bottom centre stands on its map point, here (4500, 2600), divided by 4 and
		// multiplied by the scale.
		assertEquals(4500 / 4f * mv.getScale(), lp(clinic).x + lp(clinic).width / 2f, 1);
		assertEquals(2600 / 4f * mv.getScale(), lp(clinic).y + lp(clinic).height, 1);
		// This tag is hidden at the opening zoom until its board is popped.
		assertFalse(shown(clinic));
		bridge(mv, "popupInfoBoard", 7);
		AppRun.idle();
		assertEquals("校医院", text(kids(InfoBoard.class).get(0).findViewById(R.id.location_name)));
		// A touch on the map leaves the popped tag showing while its board is up, and other hidden
		// tags stay hidden.
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(shown(clinic));
		assertFalse(shown(tag("学生宿舍一栋")));
		v(R.id.bt_startSearch).performClick();
		// Opening search hides the board, and the next touch then hides the popped tag again.
		assertFalse(shown(kids(InfoBoard.class).get(0)));
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(shown(clinic));
	}

	/**
	 * Both are set by open at the start of each test.
	 */
	MainActivity map;
	MapView mv;

	/** Grid tile 0 on a phone in China (its SIM) with a compass. */
	void open() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		GridView grid = (GridView) AppRun.launch(null).findViewById(R.id.GridView);
		// Clicking the grid's first child starts the map activity, and next() builds it and
		// returns it.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		map = (MainActivity) AppRun.next();
		mv = (MapView) map.findViewById(R.id.wb_map);
	}

	/** The engine loads the page: started, finished, then the page's onload. */
	void load() {
		shadowOf(mv).getWebViewClient().onPageStarted(mv, PAGE, null);
		later(100);
		shadowOf(mv).getWebViewClient().onPageFinished(mv, PAGE);
		bridge(mv, "finishedLoading");
		later(300);
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks due by then, without waiting on
	 * real threads as AppRun.waitFor does.
	 */
	static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	<T extends View> T v(int id) {
		return map.findViewById(id);
	}

	String url() {
		// Idles first, so any posted loadUrl calls have run before the last URL is read.
		AppRun.idle();
		return shadowOf(mv).getLastLoadedUrl();
	}

	/** The map's children of the given class. */
	<T extends View> List<T> kids(Class<T> type) {
		// Matches the exact class, so subclasses are not counted.
		return IntStream.range(0, mv.getChildCount()).mapToObj(mv::getChildAt).filter(c -> c.getClass() == type).map(type::cast).collect(Collectors.toList());
	}

	LocationTag tag(String name) {
		// Throws NoSuchElementException if no tag has that name.
		return kids(LocationTag.class).stream().filter(t -> t.getLocationName().equals(name)).findFirst().get();
	}

	float zoom() {
		// Zoom relative to 1x: the WebView scale divided by the display scale, so 6.0 / 1.5 = 4.
		return mv.getScale() / mv.getDisplayScale();
	}

	/** A GPS fix, the scan span (3 s) after the last. */
	void fix(double lon, double lat, float accuracy) {
		later(3000);
		android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The location shadow hands the fix to the app's registered listeners, and idling runs
		// whatever they post.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		AppRun.idle();
	}

	/** The street view opened: its street-view id, title and map point. */
	static String street() {
		Activity jj = AppRun.next();
		String page = shadowOf((WebView) jj.findViewById(R.id.jiejingWebView)).getLastLoadDataWithBaseURL().data;
		// The regex keeps the text after 街景编号： and after 地图坐标：, each up to the next tag, and puts
		// the screen title between them.
		return page.replaceAll(".*街景编号：([^<]*).*地图坐标：([^<]*).*", "$1 " + text(jj.findViewById(R.id.title)) + " $2");
	}

	float heading() {
		float d = ReflectionHelpers.getField(mv.me, "mDirection");
		// mDirection may be negative or past 360, so it is folded into 0 to 360. For example, -30
		// becomes 330.
		return (d % 360 + 360) % 360;
	}

	static AbsoluteLayout.LayoutParams lp(View v) {
		return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
	}

	static Object picture(Gallery gallery, int position) {
		// The picture is the first child of each freshly built gallery cell.
		return ((ImageView) ((ViewGroup) gallery.getAdapter().getView(position, null, gallery)).getChildAt(0)).getDrawable();
	}

	static String link(View v) {
		// URL of the first link span in the view's text.
		return ((Spanned) ((TextView) v).getText()).getSpans(0, ((TextView) v).length(), URLSpan.class)[0].getURL();
	}

	static int res(Drawable d) {
		// Resource id the drawable was created from, compared against R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
