/*
 * Stores string settings in a private SharedPreferences file named by APP_CONFIG through one
 * shared instance, and separately hands out the default preferences that PreferenceManager also
 * uses.
 */
package cn.pelderel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";

	/**
	 * Replaced on every getAppConfig call with the application context, so the stored context is
	 * the application's and not the caller's Activity.
	 */
	private Context mContext;
	private static AppConfig appConfig;

	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		appConfig.mContext = context.getApplicationContext();
		return appConfig;
	}

	/**
	 * 获取Preference设置（默认的SharedPreferences，与PreferenceManager共用）
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String get(String key) {
		// Returns null when the key has not been set.
		return mContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE).getString(key, null);
	}

	public void set(String key, String value) {
		mContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
