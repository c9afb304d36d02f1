/*
 * Runs the three guide modules with no server answering, reusing GuidesTest's helpers. Each list
 * or introduction that is opened must close itself after showing exactly one new toast, 网络连接失败.
 */
package zscd.lxzx.guides;

import static org.junit.Assert.assertEquals;
import static zscd.lxzx.guides.GuidesTest.BFST;
import static zscd.lxzx.guides.GuidesTest.LIFE;
import static zscd.lxzx.guides.GuidesTest.XHDH;
import static zscd.lxzx.guides.GuidesTest.category;
import static zscd.lxzx.guides.GuidesTest.search;
import static zscd.lxzx.guides.GuidesTest.start;
import static zscd.lxzx.guides.GuidesTest.tile;

import android.app.Activity;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.bfst.activity.BfstContentActivity;
import zscd.lxzx.life.activity.LifeContentActivity;

/**
 * The guides when no server answers: this class (its own JVM) never starts the stand-in server,
 * so nothing listens on the hosts file's address.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidesOfflineTest {

	/** The screen closes with the toast 网络连接失败. */
	static void fails(Supplier<Activity> open) {
		// The toast count is taken first so the test can require exactly one new toast.
		int toasts = ShadowToast.shownToastCount();
		final Activity screen = open.get();
		// Closing happens after the failed request, so the test waits for it.
		AppRun.waitFor(() -> screen.isFinishing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoServerListsAndIntroductionsToastAndClose() {
		final Activity grid = AppRun.launchWithoutServer(null);
		fails(() -> search(tile(grid, XHDH), R.id.editView, R.id.searchButton, "每年"));
		fails(() -> category(tile(grid, BFST), "学生组织"));
		fails(() -> search(tile(grid, LIFE), R.id.searchtext, R.id.searchBtn, "晚"));
		fails(() -> start(BfstContentActivity.class, 401));
		fails(() -> start(LifeContentActivity.class, 901));
	}
}
