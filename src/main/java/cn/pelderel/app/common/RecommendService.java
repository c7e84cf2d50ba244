/*
 * Service without binding: onBind returns null, so it can only be started, not bound.
 */
package cn.pelderel.app.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推荐消息轮询服务，由PollingUtils停止
 */
public class RecommendService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
