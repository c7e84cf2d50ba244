/*
 * Queries the system connectivity and Wi-Fi services for the connection state, network type, Wi-Fi
 * SSID and local MAC address.
 */
package cn.pelderel.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络工具包
 */
public class NetUtils {

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo ni = getActiveNetworkInfo(context);
		return ni != null && ni.isConnected();
	}

	/**
	 * 网络类型：0 没有网络，1 WIFI，2 移动网络
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo ni = getActiveNetworkInfo(context);
		if (ni == null || !ni.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi is reported as 2.
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which both public callers treat as disconnected.
		return cm.getActiveNetworkInfo();
	}

	private static WifiInfo getWifiInfo(Context context) {
		// Gets WifiManager through the application context. A null manager yields null info, so
		// both callers then return null.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}

	/**
	 * 当前连接的WIFI名称（可能带引号）
	 */
	public static String getConnectedWifiSSID(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : info.getSSID();
	}

	/**
	 * 本机MAC地址，12位十六进制（无冒号），取不到时为null
	 */
	public static String getLocalMacAddress(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null || info.getMacAddress() == null) {
			return null;
		}
		// Removes the colons and uppercases the letters: "aa:bb:cc:dd:ee:ff" becomes
		// "AABBCCDDEEFF".
		return info.getMacAddress().replace(":", "").toUpperCase();
	}
}
