/*
 * A started-only service: onBind returns null so no client can bind to it, and onCreate only
 * prints a creation message to standard output.
 */
package cn.pelderel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.pelderel.app.api.protocol.core.conn.tcp.TcpSocketConnect;

/**
 * 网络协议服务
 *
 */
public class NetProtocolService extends Service {
	
	public static final String TAG = "NetProtocolService";
	
	public static final String ACTION_GETDEVICEVALUE = "cn.pelderel.service.getdevicevalue";
	
	private TcpSocketConnect socketConnect;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("NetProtocolService==oncreate");
		
	}

}
