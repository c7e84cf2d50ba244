package cn.pelderel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits until the screen c is started, skipping the others started before it; returns its Intent. */
	public static Intent started(final Class<?> c) throws Exception {
		final Intent[] found = new Intent[1];
		await(c.getSimpleName(), () -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The text of the view with the id, on a screen or in a view. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Another phone on the LAN sends a command to the box and waits for its reply. */
	public static void otherPhone(String command) throws Exception {
		try (Socket s = new Socket(GatewayBox.IP, 5000)) {
			s.setSoTimeout(10000);
			s.getOutputStream().write(command.getBytes("UTF-8"));
			s.getInputStream().read();
		}
	}

	/** Lays the screen out at 480x800, saves a picture of it under the build folder, returns its texts. */
	public static String saveScreen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("buildDir", "target"), name);
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return texts(root);
	}

	/** The texts (or, for an empty field, its hint in brackets) of the visible views, one a line. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			} else if (hint != null && hint.length() > 0) {
				out.append('[').append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	private static boolean holds(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			return false;
		}
	}
}
