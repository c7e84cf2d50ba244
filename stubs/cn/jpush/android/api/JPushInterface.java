/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), a push service that is not served. Not the
 * real SDK: it only keeps whether push is stopped.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean pushStopped;

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}
}
