package cn.pelderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cn.pelderel.app.ui.LoginActivity;

/**
 * The start: launches the manifest's launcher in Robolectric with the stand-ins running, prints
 * the texts on the screen and saves a PNG of it (target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherStartsAtLoginScreen() throws Exception {
		StandIns.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.pelderel.app");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(LoginActivity.class, activity.getClass());

		String texts = StandIns.saveScreen(activity, "start-screen.png");
		System.out.println("== Screen: " + activity.getClass().getSimpleName() + "\n" + texts);
		assertTrue(texts.length() > 0);
		System.out.println("== Saved " + new File(System.getProperty("buildDir", "target"), "start-screen.png").getAbsolutePath());
	}
}
