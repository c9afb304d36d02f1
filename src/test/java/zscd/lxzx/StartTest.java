/*
 * Starts the app at its splash screen with no action extra. It checks that the app lands on the
 * grid screen with nine tiles, and that the last tile, index 8, is labelled 查成绩.
 */
package zscd.lxzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashLeadsToTheGridOfNineLabelledTiles() {
		Activity screen = AppRun.launch(null);
		assertTrue(screen instanceof layout_gridviewActivity);
		GridView grid = (GridView) screen.findViewById(R.id.GridView);
		assertEquals(9, grid.getAdapter().getCount());
		// Calling getView with a null convertView makes the adapter inflate a fresh tile, so the
		// label can be read without laying out the grid.
		TextView label = (TextView) grid.getAdapter().getView(8, null, grid).findViewById(R.id.ItemText);
		assertEquals("查成绩", label.getText().toString());
	}
}
