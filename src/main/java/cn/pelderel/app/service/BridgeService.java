/*
 * Connects the camera SDK's search callbacks to the add-camera screen. When the service is created
 * it passes itself to NativeCaller.PPPPSetCallbackContext, and the SDK then calls SearchResult
 * once for each camera it finds. Each result is logged and passed on to whatever
 * AddCameraInterface was last registered through the static setter.
 */
package cn.pelderel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头SDK的回调桥：启动时把自己注册给SDK，SDK的搜索结果经这里交给添加摄像头界面
 */
public class BridgeService extends Service {
	private static final String TAG = "BridgeService";
	/**
	 * The listener is static, so one registration covers the whole process, and the service
	 * instance does not need to be reachable from the screen.
	 */
	private static AddCameraInterface addCameraInterface;

	/**
	 * A later call replaces the earlier listener. Passing null stops forwarding, and SearchResult
	 * then only logs.
	 */
	public static void setAddCameraInterface(AddCameraInterface addCameraInterface) {
		BridgeService.addCameraInterface = addCameraInterface;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This registration has to happen before the SDK can call SearchResult on this object.
		NativeCaller.PPPPSetCallbackContext(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and only runs as a started service.
		return null;
	}

	/**
	 * SDK回调：局域网搜索到一个摄像头（在SDK的线程上）
	 */
	public void SearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
		Log.i(TAG, "SearchResult:" + strDeviceID + " " + strIpAddr + ":" + port);
		// Results that arrive while no screen is registered are logged and then dropped.
		if (addCameraInterface != null) {
			addCameraInterface.callBackSearchResultData(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
		}
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String mac, String name, String did, String ip, int port);
	}
}
