/*
 * Opens the gateway connection when created and raises local alarms for security device readings.
 * onCreate calls initConnect, which launches the gateway guide when no box IP is stored and the
 * main screen otherwise, and then registers a local receiver for COMMON_ACTION. When a flagged
 * GetDeviceValue result arrives, playSoundAndVibrate saves the device value and state and may play
 * a sound and vibrate. One Handler schedules both the delayed MAC report and the vibration stop.
 */
package cn.pelderel.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.DeviceState;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.ui.GatewayGuideActivity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.app.xmlutil.RootXmlParser;

/**
 * 核心服务
 * 
 */
public class PelderelService extends Service {

	private final static String TAG = "PelderelService";
	/**
	 * 用于网关前台监听 分发网关广播
	 */
	public final static String COMMON_ACTION = "cn.pelderel.app.service.result";
	/**
	 * These are the extra keys the receiver reads: the command name to match, and a boolean that
	 * must be true for any handling at all.
	 */
	public final static String COMMON_ACTION_PRARMS_FUNC = "params_func";
	public final static String COMMON_ACTION_PARAMS_FLAG = "params_flag";
	
	private AppContext appContext;
	private DaoSession daoSession;
	
	/**
	 * 声音
	 */
	private boolean isSound;

	/**
	 * 振动
	 */
	private boolean isVibrate;
	
	/**
	 * Set right after start and cleared in the completion listener, so a second alarm does not
	 * start another clip while one is still playing.
	 */
	private boolean isSoundPlaying;
	
	private MediaPlayer mPlayer;
	private Vibrator vibrator;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = (AppContext)getApplicationContext();
		daoSession = AppContext.getDaoSession(this);
		
		initConnect();
		IntentFilter filter = new IntentFilter();
		filter.addAction(COMMON_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
		Log.e(TAG, "onCreate");
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system will not recreate this service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		appContext.disConnect();
		super.onDestroy();
	}

	/**
	 * 初始化连接
	 */
	private void initConnect(){
		String ip = appContext.getProperty("pelderel_box_ip");
		Intent intent = new Intent();
		// This flag is required because the activity is started from a service context rather than
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(StringUtils.isEmpty(ip)){//ip为空
			//跳转至引导页面
			intent.setClass(this, GatewayGuideActivity.class);
		}else{
			appContext.connect();
			// The one-shot callback and the MAC report are set up only after a successful connect;
			// MainActivity opens either way.
			if(appContext.isConnected){
				//异步监听
				ConnectKit.setICallBack(new ICallBackChain() {

					@Override
					public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
						try {
							RootXmlParser.parseRoot(result.getRemoveFlagCMD(), PelderelService.this);
						} catch (Exception e) {
							Log.e("ConnectService", "initConnect", e);
						}finally{
							// Runs even when parsing throws, so this listener handles a single
							// response and then leaves the chain.
							chain.remove(this);
						}
						return null;
					}
					
				}, CMDCreatorKit.getRootConfig(CMDCreatorKit.NET_IN));
				
				handler.postDelayed(reportRunnable, 3 * 1000);
			}
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
	}
	/**
	 * Created during field initialization, so it posts to the main-thread looper; reportRunnable
	 * and the vibration-stop runnable share it.
	 */
	private Handler handler = new Handler();
	private Runnable reportRunnable = new Runnable() {
		
		@Override
		public void run() {
			//上报MAC
			String ctxt = CMDCreatorKit.reportMac(appContext.getProperty("pelderel_box_id"));
			ConnectKit.send(ctxt);
		}
	};
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			String func = intent.getStringExtra(COMMON_ACTION_PRARMS_FUNC);
			boolean flag = intent.getBooleanExtra(COMMON_ACTION_PARAMS_FLAG, false);
			CMDResult result = (CMDResult)intent.getSerializableExtra("result");
			
			//执行Service事件监听 
			if(COMMON_ACTION.equals(action)){
				if(flag){
					try {
						// A null func throws NullPointerException here; the catch below logs it,
						// along with parse errors from playSoundAndVibrate.
						if(func.equals(CMDType.GetDeviceValue.getStrVal())){
								playSoundAndVibrate(result);
						} 
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("BaseActivity-Receiver",func, e);
					}
				}
			}
		}
	};
	
	/**
	 * 报警
	 * @param result
	 */
	public void playSoundAndVibrate(CMDResult result) {
		// A result without a state attribute is ignored entirely, including the database update.
		if (!StringUtils.isEmpty(result.getAttrs("state"))) {
			daoSession.clear();

			long deviceid = Long.parseLong(result.getAttrs("deviceid"));
			int value = Integer.parseInt(result.getAttrs("value"));
			int state = Integer.parseInt(result.getAttrs("state"));

			DBClient.updateSecurityDeviceValue(daoSession, deviceid, value,
					state);

			// For example, value 3 with a state equal to DS_STATE_DEFENCE's code triggers the
			// alarm; any other pair only updates the database.
			if (value == 3 && state == DeviceState.DS_STATE_DEFENCE.getState()) {
				isSound = appContext.isAppSound();
				isVibrate = appContext.isVibrate();
				
				if (isSound && !isSoundPlaying){
					mPlayer = MediaPlayer.create(this, R.raw.alarm);
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							isSoundPlaying = false;
							mp.reset();
							mp.release();
						}
						
					});
					mPlayer.start();
					isSoundPlaying = mPlayer.isPlaying();
				}
				if(isVibrate){
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					long[] pattern = {100, 400, 100, 400};  
					// Repeat index 0 loops the pattern (100 ms off, 400 ms on, twice) until cancel
					// is called; the runnable posted next stops it after 5 seconds.
					vibrator.vibrate(pattern, 0);
					// Each alarm posts its own stop; an earlier pending one still fires and
					// cancels whatever vibration is running then.
					handler.postDelayed(runnable, 5 * 1000);
				}
			}
		}
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(vibrator != null)
				vibrator.cancel();
		}
	};
}
