/*
 * Drives the news screens end to end under Robolectric: each test launches the main grid, opens
 * the news tile and waits on pages from StandInServer until rows, article bodies and pictures
 * appear. Loading runs off the main thread, so the helpers poll with AppRun.waitFor and read each
 * downloaded picture's colour at pixel (5, 5) to tell the pictures apart. Tests that stop the
 * server restart it in a finally block so that later steps and tests find it running. Tests that
 * check the saved-picture folder clear it first, though downloads from earlier tests may still
 * land in it.
 */
package zscd.lxzx.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import com.umeng.socialize.view.CommentActivity;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import standin.StandInServer;
import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.news.activity.*;
import zscd.lxzx.news.adapter.NewsAdapter;
import zscd.lxzx.news.util.ArtcileService;

/** The news jobs, each from the main grid against the stand-in sites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobsTest {
	/**
	 * Title of the first row of the college list; the share test expects it joined to the opening
	 * of BODY1.
	 */
	static final String TITLE1 = "学校召开新学期工作部署会议";
	static final String BODY1 = "9月2日上午，学校在行政楼会议室召开新学期工作部署会议";

	@Test
	public void collegeAndDepartmentListsRefreshAndUnreachableSite() {
		NewsActivity news = openNews();
		ListView list = (ListView) news.findViewById(R.id.news_list);
		// assertRow waits for the thumbnail's colour before checking the texts, because the
		// picture arrives after the row itself.
		assertRow(list, 0, TITLE1, "2013-09-02", 0xFF1E88E5);
		AppRun.screenshot(news, "news_list");
		// the spinner's bubble: 计算机科学与技术系 (type 1)
		news.findViewById(R.id.departSpinner).performClick();
		// The spinner shows its entries in a popup window, so the entry list is found through the
		// latest popup rather than the activity.
		ListView bubble = (ListView) app().getLatestPopupWindow()
				.getContentView().findViewById(R.id.formcustomspinner_list);
		// Lets the popup lay out its rows, so getChildAt(3) returns a view rather than null.
		AppRun.idle();
		bubble.performItemClick(bubble.getChildAt(3), 3, 3);
		waitForList(list, "计算机科学与技术系举行新生入学教育大会");
		assertRow(list, 1, "计算机科学与技术系学生会开展学风建设月活动", "2013-10-05", 0xFF8E24AA);
		ContentActivity article = openRow(news, 1);
		waitForPictures(article, 0xFF8E24AA);
		assertEquals("计算机科学与技术系", text(article, R.id.title_bar));
		// With the server down, a refresh must show the network-error toast; the finally block
		// restarts the server even if that wait fails.
		StandInServer.stop();
		try {
			news.findViewById(R.id.refreshBtn).performClick();
			AppRun.waitFor(() -> "网络连接出现问题，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.startIfNotRunning();
		}
		// Keeps the adapter shown now, so the wait below only passes once the refresh has replaced
		// it, not on the list that was already there.
		Object shown = list.getAdapter();
		news.findViewById(R.id.refreshBtn).performClick();
		AppRun.waitFor(() -> list.getAdapter() != shown);
		waitForList(list, "计算机科学与技术系举行新生入学教育大会");
	}

	@Test
	public void articleThenItsSavedCopyThenAFailedLoad() {
		// Empties the folder so saved() looks at this run's pictures, apart from late writes from
		// earlier tests.
		clear("/mnt/sdcard/zscdNews");
		NewsActivity news = openNews();
		ContentActivity article = openRow(news, 2);
		waitForPictures(article, 0xFFFB8C00);
		assertEquals("长大要闻", text(article, R.id.title_bar));
		assertEquals("我校学生在全省大学生程序设计竞赛中获佳绩", text(article, R.id.content_title));
		assertEquals("2013-10-21", text(article, R.id.content_time));
		assertTrue(text(article, R.id.content).startsWith("在日前结束的全省大学生程序设计竞赛中"));
		// Opening the article also wrote its picture into the saved folder.
		assertTrue(saved(0xFFFB8C00));
		StandInServer.stop();
		try {
			// the sites are down: the saved article and its saved picture still show
			waitForPictures(openRow(news, 2), 0xFFFB8C00);
			// Row 1 was never opened in this test, so with the server down no saved copy exists
			// and the load fails with a toast.
			ContentActivity failed = openRow(news, 1);
			AppRun.waitFor(() -> "获取内容失败，请刷新后重试！".equals(ShadowToast.getTextOfLatestToast()));
			menuItem(failed, R.drawable.ic_ishare).performClick(); // with no article to quote
			assertEquals(Intent.ACTION_CHOOSER, app().getNextStartedActivity().getAction());
			// The failed load stores nothing under the row's id, which is the address the saved
			// articles are keyed by.
			Map<?, ?> row = (Map<?, ?>) ((ListView) news.findViewById(R.id.news_list)).getItemAtPosition(1);
			assertNull(ArtcileService.getInstance(news).getArticleByUrl((String) row.get("id")));
		} finally {
			StandInServer.startIfNotRunning();
		}
		// After the restart, the same row loads normally.
		ContentActivity again = openRow(news, 1);
		AppRun.waitFor(() -> text(again, R.id.content).startsWith("9月7日至8日，学校迎来了2013级新生"));
	}

	@Test
	public void backWhileTheArticleOrItsPicturesLoadDropsThem() {
		clear("/mnt/sdcard/zscdNews");
		NewsActivity news = openNews();
		// AsyncTasks now wait in this executor until runAll, so the test can press back before the
		// body has been fetched.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		back(openRowHeld(news, 2)); // before the body arrives
		// Runs the held load after its screen was destroyed; idle then delivers its result, which
		// must not break the closed screen.
		background.runAll();
		AppRun.idle();
		ActivityController<ContentActivity> article = openRowHeld(news, 2);
		background.runAll();
		synchronized (Looper.getMainLooper().getQueue()) { // what the picture's download posts waits
			AppRun.idle();
			assertTrue(text(article.get(), R.id.content).startsWith("在日前结束的全省大学生程序设计竞赛中"));
			back(article); // before its picture arrives
		}
		// The picture download still finishes and saves its file after the screen is gone.
		AppRun.waitFor(() -> saved(0xFFFB8C00));
		AppRun.idle();
		// Drops the override before the last open, whose body and picture are then awaited with
		// waitForPictures instead of run by hand.
		ShadowPausedAsyncTask.overrideExecutor(null);
		waitForPictures(openRow(news, 2), 0xFFFB8C00);
	}

	/** Opens row i, its screen created and shown, with nothing more run. */
	static ActivityController<ContentActivity> openRowHeld(NewsActivity news, int i) {
		ListView list = (ListView) news.findViewById(R.id.news_list);
		list.performItemClick(list.getChildAt(i), i, i);
		return Robolectric.buildActivity(ContentActivity.class, app().getNextStartedActivity()).setup();
	}

	/** The back key, then the system closing the screen. */
	static void back(ActivityController<ContentActivity> article) {
		// The key press alone must mark the screen as finishing; the controller calls below then
		// run the rest of its lifecycle.
		article.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(article.get().isFinishing());
		article.pause().stop().destroy();
	}

	@Test
	public void satelliteMenuLikesSharesAndComments() throws Exception {
		ContentActivity article = openRow(openNews(), 0);
		waitForPictures(article, 0xFF1E88E5, 0xFF43A047);
		AppRun.screenshot(article, "news_article");
		// Liking toggles: the first click reports a count of 1 and the second takes it back to 0.
		View like = menuItem(article, R.drawable.ic_ilike);
		like.performClick();
		assertEquals("有1人喜欢这篇新闻", ShadowToast.getTextOfLatestToast());
		like.performClick();
		assertEquals("有0人喜欢这篇新闻", ShadowToast.getTextOfLatestToast());

		// Sharing starts a chooser that wraps the send intent, which carries the text and a
		// picture file.
		menuItem(article, R.drawable.ic_ishare).performClick();
		Intent chooser = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the title, "---", the first 100 characters of the body and "...";
		// with TITLE1's 13 characters that makes 13 + 3 + 100 + 3 = 119.
		assertTrue(shared, shared.startsWith(TITLE1 + "---" + BODY1));
		assertTrue(shared.endsWith("...") && shared.length() == TITLE1.length() + 3 + 100 + 3);
		// The stream points at a file holding the article's first picture, read back as PNG and
		// checked for the first colour.
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] png = Files.readAllBytes(Paths.get(picture.getPath()));
		assertEquals(0xFF1E88E5, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(5, 5));

		// The comment item opens the comment screen of the sharing library.
		menuItem(article, R.drawable.ic_pinlun).performClick();
		assertTrue(AppRun.next() instanceof CommentActivity);
	}

	@Test
	@Config(qualifiers = "w320dp-h533dp-mdpi")
	public void picturesScaleToAScreenSmallerThanTheDesignSize() {
		ContentActivity article = openRow(openNews(), 0);
		waitForPictures(article, 0xFF1E88E5, 0xFF43A047);
		Spanned text = (Spanned) ((TextView) article.findViewById(R.id.content)).getText();
		Drawable picture = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
		// The screen is 320 dp wide against a 480 design width, so the bounds are the intrinsic
		// width times 320 / 480; an intrinsic 300 gives 200. The test multiplies before dividing,
		// as integer arithmetic.
		assertEquals(picture.getIntrinsicWidth() * 320 / 480, picture.getBounds().width());
	}

	@Test
	public void weiboPostsBrowserBackAndTab() throws Exception {
		clear("/mnt/sdcard/zscdWeibo");
		NewsActivity news = openNews();
		// The 学生新闻 tile switches to the weibo screen and finishes the news screen.
		news.findViewById(R.id.xsxw).performClick();
		StuNewsActivity stu = (StuNewsActivity) AppRun.next();
		assertTrue(news.isFinishing());
		ListView list = (ListView) stu.findViewById(R.id.stu_news_list);
		// Waits for four posts and the first post's head image, which shows that the rows are
		// bound.
		AppRun.waitFor(() -> list.getChildCount() == 4 && colour(((ImageView) list.getChildAt(0)
				.findViewById(R.id.head_image)).getDrawable()) == 0xFF1565C0);
		View row = list.getChildAt(3);
		assertEquals("长大学生会", text(row, R.id.nicheng));
		assertEquals("11月05日 12:05", text(row, R.id.date));
		assertTrue(text(row, R.id.content).startsWith("秋季运动会圆满落幕"));
		// every post's pictures, downloaded to the cache folder, then shown
		AppRun.waitFor(() -> weiboPictures(list));
		// Counts cached files, leaving out partial .tmp downloads; four matches the post pictures
		// that weiboPictures checks.
		assertEquals(4, new File("/mnt/sdcard/zscdWeibo").list((d, n) -> !n.endsWith(".tmp")).length);
		AppRun.screenshot(stu, "news_weibo");

		// Tapping a post opens its page with a view intent rather than a screen of the app.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.weibo.cn/1000000001/zA7dKp01", view.getDataString());

		// Back asks for confirmation; the negative button keeps the screen open.
		stu.findViewById(R.id.stu_backBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(stu.isFinishing());
		// The 校园新闻 tile goes back to the news screen and finishes this one.
		stu.findViewById(R.id.stu_xyxw).performClick();
		NewsActivity again = (NewsActivity) AppRun.next();
		assertTrue(stu.isFinishing());

		// damaged copies in the cache folder are fetched again
		for (File cached : new File("/mnt/sdcard/zscdWeibo").listFiles()) {
			// Three bytes that decode to no picture, so the app must notice the damage and
			// download the files again.
			Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		}
		again.findViewById(R.id.xsxw).performClick();
		ListView reopened = (ListView) AppRun.next().findViewById(R.id.stu_news_list);
		AppRun.waitFor(() -> reopened.getChildCount() == 4 && weiboPictures(reopened));
	}

	/** Every post's pictures show. */
	static boolean weiboPictures(ListView list) {
		// Row 1 has no pictures and is not checked; row 3's two pictures must appear in this
		// order.
		return postPictures(list, 0).equals(List.of(0xFF43A047)) && postPictures(list, 2).equals(List.of(0xFF8E24AA))
				&& postPictures(list, 3).equals(List.of(0xFFFB8C00, 0xFFE53935));
	}

	/** The grid's 新闻速递 tile, then the college news list with its pictures. */
	static NewsActivity openNews() {
		// Position 2 of the grid is the news tile; the method returns once the college list shows
		// TITLE1 first.
		Activity grid = AppRun.launch(null);
		GridView tiles = (GridView) grid.findViewById(R.id.GridView);
		tiles.performItemClick(tiles.getChildAt(2), 2, 2);
		NewsActivity news = (NewsActivity) AppRun.next();
		waitForList((ListView) news.findViewById(R.id.news_list), TITLE1);
		return news;
	}

	static void waitForList(ListView list, String firstTitle) {
		// The adapter check waits out any earlier adapter, and the first row's title tells the
		// college list from a department list.
		AppRun.waitFor(() -> list.getAdapter() instanceof NewsAdapter && list.getChildCount() > 0
				&& text(list.getChildAt(0), R.id.title).equals(firstTitle));
	}

	static void assertRow(ListView list, int i, String title, String time, int picture) {
		// colour gives 0 until the thumbnail's bitmap arrives, so this keeps polling until then.
		AppRun.waitFor(() -> colour(((ImageView) list.getChildAt(i).findViewById(R.id.title_img))
				.getDrawable()) == picture);
		assertEquals(title, text(list.getChildAt(i), R.id.title));
		assertEquals(time, text(list.getChildAt(i), R.id.time));
	}

	static ContentActivity openRow(NewsActivity news, int i) {
		ListView list = (ListView) news.findViewById(R.id.news_list);
		// AppRun.next gives the activity that the item click started.
		list.performItemClick(list.getChildAt(i), i, i);
		return (ContentActivity) AppRun.next();
	}

	/** Waits until the article's body shows pictures of these colours. */
	static void waitForPictures(Activity article, Integer... colours) {
		TextView body = (TextView) article.findViewById(R.id.content);
		// Passes only when the colours match in number and order; with no colours given, it waits
		// for a body without pictures.
		AppRun.waitFor(() -> pictures(body).equals(List.of(colours)));
	}

	static List<Integer> postPictures(ListView list, int i) {
		return pictures((TextView) list.getChildAt(i).findViewById(R.id.content));
	}

	/** The colours of the pictures in the text. */
	static List<Integer> pictures(TextView view) {
		List<Integer> colours = new ArrayList<Integer>();
		Spanned text = (Spanned) view.getText();
		// Collects one colour per image span, in the order getSpans returns them.
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			colours.add(colour(span.getDrawable()));
		}
		return colours;
	}

	static int colour(Drawable d) {
		// Gives 0 for a placeholder that is not a bitmap, or a bitmap not yet set, so waits go on
		// until the real picture is in place.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
	}

	/** Opens the satellite menu; its item showing this picture. */
	static View menuItem(Activity article, int picture) {
		ViewGroup menu = (ViewGroup) article.findViewById(R.id.satelliteMenu);
		// The last child is the button that opens the menu; the items are checked only after it
		// has been clicked.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		int i = 0;
		// Matches the resource the item's drawable was created from; if no item matches,
		// getChildAt ends up returning null and the loop fails with an exception.
		while (shadowOf(((ImageView) menu.getChildAt(i)).getDrawable()).getCreatedFromResId() != picture) {
			i++;
		}
		return menu.getChildAt(i);
	}

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static String text(Object in, int id) {
		// Accepts either an activity or a view, so rows and screens share one lookup.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** A picture of this colour is saved in the article folder (earlier tests' downloads may still add others). */
	static boolean saved(int colour) {
		// Leaves out partial .tmp files; listFiles returns null if the folder does not exist, and
		// the loop then returns false.
		File[] files = new File("/mnt/sdcard/zscdNews").listFiles((d, n) -> !n.endsWith(".tmp"));
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				byte[] bytes = Files.readAllBytes(files[i].toPath());
				Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// decodeByteArray gives null for bytes that are not a picture, such as a file
				// still being written.
				if (picture != null && picture.getPixel(5, 5) == colour) {
					return true;
				}
			} catch (java.io.IOException e) {
				// gone while listed
			}
		}
		return false;
	}

	static void clear(String dir) {
		// Deletes only the files directly in the folder; a missing folder yields null and nothing
		// happens.
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}
}
