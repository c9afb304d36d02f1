package zscd.lxzx.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.StartLogoActivity;
import zscd.lxzx.faq.activity.FaqActivity;
import zscd.lxzx.layout_gridviewActivity;
import zscd.lxzx.utils.Config;
import zscd.lxzx.utils.MyApp;

/** The start with no server answering (its own JVM, where nothing starts the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenNoServerTest {

	@Test
	public void withNoServerTheGridWorksWithoutAppConfig() throws Exception {
		// AppRun.launch without StandInServer.startIfNotRunning()
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(StartLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Activity grid = MainScreenTest.finished(AppRun.next());
		assertTrue(grid instanceof layout_gridviewActivity);

		assertNull(MyApp.ip);
		assertEquals(1, MyApp.IPLIST.size());
		assertNull(new Config(grid).get("startTime"));
		assertNull(new Config(grid).get("version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GridView tiles = (GridView) grid.findViewById(R.id.GridView);
		tiles.performItemClick(tiles.getChildAt(6), 6, 6);
		assertEquals(FaqActivity.class.getName(), MainScreenTest.started().getComponent().getClassName());
	}
}
