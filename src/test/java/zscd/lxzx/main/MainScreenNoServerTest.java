/*
 * Starts the app with no server answering and checks that the grid still opens and works. No
 * backend address is set, one candidate address remains in the list, no start time or version is
 * stored in Config, no update dialog appears, and the FAQ tile still starts FaqActivity.
 */
package zscd.lxzx.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.faq.activity.FaqActivity;
import zscd.lxzx.layout_gridviewActivity;
import zscd.lxzx.utils.Config;
import zscd.lxzx.utils.MyApp;

/** The start with no server answering (its own JVM, where nothing starts the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenNoServerTest {

	@Test
	public void withNoServerTheGridWorksWithoutAppConfig() throws Exception {
		// finished waits for the backend look-up to give up before anything is checked.
		Activity grid = MainScreenTest.finished(AppRun.launchWithoutServer(null));
		assertTrue(grid instanceof layout_gridviewActivity);

		// With no address answering, none is chosen.
		assertNull(MyApp.ip);
		assertEquals(1, MyApp.IPLIST.size());
		assertNull(new Config(grid).get("startTime"));
		assertNull(new Config(grid).get("version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GridView tiles = (GridView) grid.findViewById(R.id.GridView);
		// The FAQ tile at index 6 needs no server.
		tiles.performItemClick(tiles.getChildAt(6), 6, 6);
		assertEquals(FaqActivity.class.getName(), MainScreenTest.started().getComponent().getClassName());
	}
}
