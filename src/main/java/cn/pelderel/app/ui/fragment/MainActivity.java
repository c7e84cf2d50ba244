/*
 * Hosts the home screen: a default main fragment with a left sliding menu, a title bar with a menu
 * button and a dismissible alarm prompt, and the background services for messages and cameras. A
 * connectivity receiver rewrites the status of the known gateways when the network changes. When
 * the current Wi-Fi has a box, the receiver also runs a UDP search on a worker thread. The search
 * results reach handler, which marks matching gateways in-network and stores their IPs. The
 * gateway list lives in AppContext and is written back after each change.
 */
package cn.pelderel.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.conn.NetStatusCondition;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Gateway;
import cn.pelderel.app.bean.GatewayList;
import cn.pelderel.app.service.BridgeService;
import cn.pelderel.app.service.PelderelService;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * @ClassName: MainActivity
 * @Description: homepage
 */
public class MainActivity extends SlidingFragmentActivity implements
		OnClickListener {

	private static final String TAG = "MainActivity";
	private ImageButton ivTitleBtnLeft;
	private AppContext appContext;
	private SharedPreferences shared;
	protected SlidingMenu leftRightSlidingMenu;
	private ImageView ivPromptAlarm;
	private ImageButton ibGatewayOffline;
	/**
	 * Created in onCreate before it is registered; onDestroy unregisters it when non-null.
	 */
	private GatewayOnlineReceiver onlineReceiver;
	private Fragment mContent;

	/**
	 * What-code for a finished gateway search; a search that throws sends a message with what 0,
	 * which handler ignores.
	 */
	public static final int SEARCH_SUCCESS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.main_left_layout);
		initLeftRightSlidingMenu();
		// shared must be set before initView reads the alarm flag from it, and onlineReceiver must
		// exist before it is registered.
		shared = AppConfig.getSharedPreferences(this);
		appContext = (AppContext) getApplicationContext();
		onlineReceiver = new GatewayOnlineReceiver();
		initView();
		initGatewayOnlineReceiver();
		initServiceConnect();
		initCamera();
	}

	private void initGatewayOnlineReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(onlineReceiver, mFilter);
	}

	private void initServiceConnect() {
		Intent intent = new Intent();
		intent.setClass(this, PelderelService.class);
		startService(intent);
	}

	/**
	 * camera用的service以及一些连接
	 */
	private void initCamera() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, BridgeService.class);
		// The camera service is started first; the native init call then runs on its own thread,
		// and any exception it throws is ignored.
		startService(intent);

		// 启动传递参数
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NativeCaller
							.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	private void initView() {
		// set the alarm flag and left menu button
		ivPromptAlarm = (ImageView) findViewById(R.id.iv_prompt_alarm);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.iv_showleftmenu);
		ibGatewayOffline = (ImageButton) findViewById(R.id.ib_gateway_offline);
		ibGatewayOffline.setVisibility(View.GONE);
		ivTitleBtnLeft.setOnClickListener(this);
		ivPromptAlarm.setOnClickListener(this);

		// The prompt shows by default until tapped; onClick then stores false under the same key.
		boolean b = shared.getBoolean("show_alarm_prompt", true);
		if (b) {
			ivPromptAlarm.setVisibility(View.VISIBLE);
		}
	}

	private void initLeftRightSlidingMenu() {
		// The default main fragment fills the content frame, and the left menu fragment goes into
		// the behind view set in onCreate.
		mContent = new FragmentDefaultMain();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, mContent)
				.commit();

		// left fragment
		FragmentTransaction leftFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment leftFrag = new LeftSlidingMenuFragment();
		leftFragmentTransaction.replace(R.id.main_left_fragment, leftFrag);
		leftFragmentTransaction.commit();

		leftRightSlidingMenu = getSlidingMenu();
		// Only a left menu is used; it opens from a touch at the screen margin and fades and
		// scrolls at the given rates.
		leftRightSlidingMenu.setMode(SlidingMenu.LEFT);// set left sliding
		leftRightSlidingMenu
				.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftRightSlidingMenu.setFadeDegree(0.35f);
		leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		leftRightSlidingMenu.setShadowDrawable(R.drawable.shadow);
		leftRightSlidingMenu.setFadeEnabled(true);
		leftRightSlidingMenu.setBehindScrollScale(0.333f);// set menu rolling
															// style
	}

	/*
	 * display the left menu and hidden unread information
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_showleftmenu:
			leftRightSlidingMenu.showMenu();
			break;
		case R.id.iv_prompt_alarm:
			ivPromptAlarm.setVisibility(View.GONE);
			shared.edit().putBoolean("show_alarm_prompt", false)
					.commit();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;
		// Back moves the whole task to the background instead of finishing, so the activity is
		// kept; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			status = super.onKeyDown(keyCode, event);
		}

		return status;
	}

	protected void onDestroy() {
		super.onDestroy();
		NativeCaller.Free();// 关闭无用进程
        Intent intent =new Intent(); 
        intent.setClass(this, BridgeService.class);
        // The camera service is stopped after the native library is released.
        stopService(intent);
        
        // PelderelService keeps running after this activity is destroyed when isRealMessage() is
        // true; otherwise it is stopped.
        if (appContext.isRealMessage()) {
            
        }else {
            Intent it=new Intent(); 
            it.setClass(this, PelderelService.class);
            stopService(it);
        }
        if (onlineReceiver != null) {
            unregisterReceiver(onlineReceiver);
        }
	};

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// For each search result, quotes are stripped from its id and ip attributes and the id
			// is compared with every gateway's MAC. For example, an id attribute of "AB12" in
			// quotes becomes AB12 and matches a gateway whose MAC is AB12. A match is marked
			// STATUS_INNET, given that ip, put back under the MAC key, and the list is saved to
			// appContext.
			switch (msg.what) {
			case SEARCH_SUCCESS:
				@SuppressWarnings("unchecked")
				List<CMDResult> lr = (List<CMDResult>) msg.obj;
				GatewayList glist = appContext.getGatewayList();
				for (int i = 0; i < lr.size(); i++) {
					for (Map.Entry<String, Gateway> entry : glist.gMap
							.entrySet()) {
						CMDResult result = lr.get(i);
						String mac = result.getAttrs("id").replace("\"", "");
						String ip = result.getAttrs("ip").replace("\"", "");

						Gateway gateway = entry.getValue();
						if (gateway.getMacAddress().equals(mac)) {
							gateway.setStatus(Gateway.STATUS_INNET);
							gateway.setIp(ip);
							glist.gMap.put(mac, gateway);
							appContext.setGatewayList(glist);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public void getGatewayStatus() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The message is sent even if the search throws; its what then stays 0, so
				// handler's default branch drops it.
				Message msg = new Message();
				try {
					List<CMDResult> result = ConnectKit.udp_searchGateway();
					msg.what = SEARCH_SUCCESS;
					msg.obj = result;
				} catch (Exception e) {
					
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	class GatewayOnlineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "-----------change network  start------------");
			// Checks the current network state first; the four flags it exposes select which
			// status the gateways get.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetStatusCondition netcon = NetStatusCondition
						.getInstance(MainActivity.this);
				netcon.checkStatus();
				Log.d(TAG, "netcon.isWifiHasBox:" + netcon.isWifiHasBox());
				Log.d(TAG, "netcon.isWifiNoBox:" + netcon.isWifiNoBox());
				Log.d(TAG, "netcon.isNotWifi:" + netcon.isNotWifi());
				Log.d(TAG, "netcon.notNet:" + netcon.notNet());

				GatewayList glist = appContext.getGatewayList();
				// Nothing to update when no gateways are known.
				if (glist.gMap.size() <= 0) {
					return;
				}
				// With no network, every gateway is set offline.
				if (netcon.notNet()) {
					for (Map.Entry<String, Gateway> entry : glist.gMap
							.entrySet()) {
						Gateway gateway = entry.getValue();
						gateway.setStatus(Gateway.STATUS_OFFLINE);
						glist.gMap.put(gateway.getMacAddress(), gateway);
					}
				}

				// On mobile data, or on Wi-Fi without a box, every gateway is set out-of-network.
				if (netcon.isNotWifi() || netcon.isWifiNoBox()) {
					for (Map.Entry<String, Gateway> entry : glist.gMap
							.entrySet()) {
						Gateway gateway = entry.getValue();
						gateway.setStatus(Gateway.STATUS_OUTNET);
						glist.gMap.put(gateway.getMacAddress(), gateway);
					}
				}
				appContext.setGatewayList(glist);

				// Only on Wi-Fi with a box does a UDP search run; handler later marks the gateways
				// it finds as in-network.
				if (netcon.isWifiHasBox()) {
					getGatewayStatus();
				}
			}
			Log.d(TAG, "-----------change network  end------------");
		}
	}
}
