package cn.pelderel.app;

import android.util.Log;

/**
 * Pelderel Android 日志工具
 */

@SuppressWarnings("unused")
public class CtrLog {
	/**
	 * Every message goes out under this one tag, so a single logcat filter on "Pelderel" shows all
	 * app output.
	 */
	private final static String TAG = "Pelderel";	//定义输入log tag	
	private static int LOG_LEVEL = 0;
	
	public static final void e(String msg) {	
		Log.e(TAG, msg);
	}

	public static final void v(String msg) {	
		Log.v(TAG, msg);
	}
	
	public static final void d(String msg) {
		Log.d(TAG, msg);
	}
	
	public static final void i(String msg) {
		Log.i(TAG, msg);
	}
	
	public static final void w(String msg) {	
		Log.w(TAG, msg);
	}
	
	/**
	 * The two-argument forms keep the fixed tag and put the caller's tag in front of the text,
	 * e.g. ("Net", "timeout") logs "Net: timeout".
	 */
	public static final void e(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}

	public static final void v(String tag, String msg) {	
		Log.v(TAG, tag + ": " + msg);
	}
	
	public static final void i(String tag, String msg) {
		Log.i(TAG, tag + ": " + msg);
	}
	
	public static final void d(String tag, String msg) {
		Log.d(TAG, tag + ": " + msg);
	}
	
	
	public static final void w(String tag, String msg) {
		Log.w(TAG, tag + ": " + msg);
	}

	public static void setLevel(int level){
		LOG_LEVEL = level;
	}
}
