package zscd.lxzx;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric as its Android host: the launcher activity in the app's own MyApp,
 * with -Daction=<a screen's class name> handed to it as the "action" extra. It writes a screenshot
 * of each screen it reaches under target/screens/. Not a test: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() {
		String action = System.getProperty("action");
		Activity screen = AppRun.launch(action == null || action.isEmpty() ? null : action);
		AppRun.screenshot(screen, screen.getClass().getSimpleName());
		System.out.println("Shown: " + screen.getClass().getName() + " (screenshots in target/screens/)");
	}
}
