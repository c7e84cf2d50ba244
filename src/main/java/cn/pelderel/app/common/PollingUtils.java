/*
 * Stops a service that AlarmManager starts on a schedule, and stores the recommend-sound
 * preference.
 */
package cn.pelderel.app.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.pelderel.app.AppConfig;

/**
 * 轮询服务工具：停止定时启动的服务，保存推荐消息的提示声音设置
 */
public class PollingUtils {

	/**
	 * 取消定时器并停止服务
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// cancel only matches an equal PendingIntent, so the class, the action and request code 0
		// must match the ones used when the alarm was set.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.cancel(pendingIntent);
		context.stopService(intent);
	}

	/**
	 * 保存推荐消息的提示声音开关
	 */
	public static void setRecommendSound(Context context, boolean sound) {
		// commit writes synchronously and returns only after the value is stored.
		AppConfig.getSharedPreferences(context).edit().putBoolean("recommend_sound", sound).commit();
	}
}
