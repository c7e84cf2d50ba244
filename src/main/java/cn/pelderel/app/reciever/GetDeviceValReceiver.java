/*
 * Logs each incoming broadcast; for the GetDevicesValue action it also reads the serialized
 * CMDResult from the "result" extra, and does nothing further with it.
 */
package cn.pelderel.app.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;

public class GetDeviceValReceiver extends BroadcastReceiver{

	public static String ACTION="cn.pelderel.protocol.result.GetDevicesValue";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(NewDeviceReceiver.class.getName(), "GetDeviceValReceiver:"+intent.getAction());
		if(ACTION.equals(intent.getAction())){
			CMDResult r = (CMDResult)intent.getSerializableExtra("result");
		}
	}

}
