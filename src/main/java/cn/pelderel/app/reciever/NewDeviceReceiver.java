/*
 * Turns a NewDevice result broadcast into Device beans and appends them to the online equipment
 * list screen, but only while that screen is the app's current activity. onReceive takes the
 * CMDResult from the "result" extra, converts its item list with getResultListToListDevice, then
 * passes each Device to addEquipMent.
 */
package cn.pelderel.app.reciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.pelderel.app.AppManager;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.ui.LeftEquipmentListOnlineActivity;

import java.util.ArrayList;
import java.util.List;

public class NewDeviceReceiver extends BroadcastReceiver{

	public static String ACTION="cn.pelderel.protocol.result.NewDevice";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(NewDeviceReceiver.class.getName(), "NewDeviceReceiver:"+intent.getAction());
		if(ACTION.equals(intent.getAction())){
			CMDResult r = (CMDResult)intent.getSerializableExtra("result");
			List<Device> dlist = getResultListToListDevice(r.getItemlist());
			Activity a = getCurActivity();
			if(a instanceof LeftEquipmentListOnlineActivity){
				LeftEquipmentListOnlineActivity ac = (LeftEquipmentListOnlineActivity)a;
				for(Device dv: dlist){
					ac.addEquipMent(dv);
				}
			}
		}
	}
	
	/**
	 * Returns null for any other current screen, so the instanceof check in onReceive fails and
	 * the converted devices are dropped.
	 */
	private LeftEquipmentListOnlineActivity getCurActivity(){
		Activity ac = AppManager.getAppManager().currentActivity();
		LeftEquipmentListOnlineActivity activity = null;
		if(ac instanceof LeftEquipmentListOnlineActivity){
			activity = (LeftEquipmentListOnlineActivity)ac;
		}else{
			activity = null;
		}
		return activity;
	}
	
	private List getResultListToListDevice(List datalist){
		List<Device> list = new ArrayList<Device>();
		for (CMDResult r : ((List<CMDResult>)datalist)){
			// The macaddress attribute fills both the second and fourth arguments. Type and id go
			// through Integer.valueOf, so a missing or non-numeric value throws
			// NumberFormatException out of onReceive.
			Device d = new Device(null,r.getAttrs("macaddress"), Integer.valueOf(r.getAttrs("type")),
					r.getAttrs("macaddress"), Integer.valueOf(r.getAttrs("id")), 0, 0, "", 0,
					0, 0l, false, "", false, 0);
			list.add(d);
		}
		return list;
	}
	

}
