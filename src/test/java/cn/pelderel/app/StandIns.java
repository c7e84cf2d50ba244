package cn.pelderel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import cn.pelderel.stubs.account.AccountServer;
import cn.pelderel.stubs.gateway.GatewayBox;

/**
 * Starts what the app needs from stubs/ on 127.0.0.1: the gateway box and the account server
 * (reached through the JVM's HTTP proxy settings); and the phone's side of the tests.
 */
public class StandIns {

	public static void start() {
		GatewayBox.start();
		AccountServer.start().useAsProxy();
	}

	/** The gateway stand-in, back at its home, saved as the app's box. */
	public static GatewayBox box(AppContext app) {
		GatewayBox box = GatewayBox.start();
		box.reset();
		app.setProperty("pelderel_box_ip", GatewayBox.IP);
		app.setProperty("pelderel_box_id", GatewayBox.MAC);
		return box;
	}

	/** Makes Wi-Fi (on) or mobile data (off) the phone's active network. */
	public static void wifi(Context context, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds; socket and worker threads post to it. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	private static boolean holds(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			return false;
		}
	}
}
