/*
 * Stand-in for the camera SDK's native bridge vstc2.nativecaller.NativeCaller (libvstc2_jni),
 * not the real SDK. It holds a list of cameras "on the LAN" (set by a test or the start program
 * through addCamera) and reports them on a search, through the SearchResult method of the object
 * registered with PPPPSetCallbackContext, on its own thread, as the native library would.
 */
package vstc2.nativecaller;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeCaller {

	private static final List<Object[]> cameras = new CopyOnWriteArrayList<Object[]>();
	private static Object callbackContext;
	private static volatile Thread searchThread;

	/** Puts a camera on the simulated LAN: it answers every later search. */
	public static void addCamera(int cameraType, String mac, String name, String did, String ip, int port) {
		cameras.add(new Object[] { cameraType, mac, name, did, ip, port });
	}

	public static void clearCameras() {
		cameras.clear();
	}

	/** The P2P server string matters only to the real library's remote links. */
	public static void PPPPInitialOther(String svr) {
	}

	public static void PPPPSetCallbackContext(Object context) {
		callbackContext = context;
	}

	public static synchronized void StartSearch() {
		StopSearch();
		final Object context = callbackContext;
		final Thread t = new Thread("vstc2-search") {
			@Override
			public void run() {
				for (Object[] c : cameras) {
					if (searchThread != this || context == null) {
						return;
					}
					try {
						Method m = context.getClass().getMethod("SearchResult", int.class, String.class,
								String.class, String.class, String.class, int.class);
						m.invoke(context, c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		searchThread = t;
		t.start();
	}

	public static synchronized void StopSearch() {
		searchThread = null;
	}

	public static synchronized void Free() {
		StopSearch();
		callbackContext = null;
	}
}
