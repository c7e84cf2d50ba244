/*
 * Guides a first-time link to a gateway. The user moves from guide page 1 to page 2 and can open
 * Wi-Fi settings. A UDP search runs on a worker thread and lists the gateways found in a dialog,
 * or the user types a gateway id and ip. Link stores the id and ip as AppContext properties,
 * reconnects on a worker thread, then registers a one-shot callback for the root-config command.
 * gatewayHandler routes every step by TYPE_* codes. After a successful parse it reports the MAC,
 * finishes the screen and runs regRunnable to register the box with the backend; that result goes
 * to handler.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Gateway;
import cn.pelderel.app.bean.GatewayList;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.common.NetUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.xmlutil.RootXmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: GatewayGuideActivity 
 * @Description: 首次连接网关的引导界面
 */
public class GatewayGuideActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = GatewayGuideActivity.class.getSimpleName();
	
	// 页面元素声明
	private Button btnNext, btnLink;
	private LinearLayout btnSearch;
	private EditText etConfigWifi, etgatewayid, etgatewayip;
	private LinearLayout llGuide1, llGuide2, llGuide3;
	private AppContext appContext;
	private User user;
	private AlertDialog alertDialog;
	
	/** 本地存取网关mac */
	private List<Map<String, String>> gateWayList = new ArrayList<Map<String,String>>();
	/**
	 * These codes are used only with handler. SUBMIT_FAILURE equals TYPE_CONNECT_FAILURE, but the
	 * two go to different handlers.
	 */
	private static final int SUBMIT_FAILURE = 5;
	private static final int SUBMIT_SUCCESS = 6;
	/**
	 * Latest search results. A tapped list position indexes straight into this list, so row order
	 * must match result order.
	 */
	private List<CMDResult> resultList;
	
	private static final int TYPE_SEARCH = 1;
	private static final int TYPE_CONNECT = 2;
	private static final int TYPE_ERROR = 3;
	private static final int TYPE_CONNECT_SUCCESS = 4;
	private static final int TYPE_CONNECT_FAILURE = 5;
	/**
	 * Runs on the main thread. TYPE_ERROR, and any code not matched above it, falls to the last
	 * else branch, which shows the search prompt.
	 */
	private Handler gatewayHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TYPE_SEARCH) {
				//取消一下进度提示
				alertDialog.dismiss();
				
				// Set by the search thread in onClick as the list returned by udp_searchGateway.
				resultList= (List<CMDResult>) msg.obj;
				showGateWayList (resultList);
				
			} else if (msg.what == TYPE_CONNECT ){ //连接网关
				//连接功能
				if (appContext.isConnected) {
					//根据查到的网关，设置回调命令
					ConnectKit.setICallBack(new ICallBackChain() {
						
						@Override
						public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {

							try {
								Message _msg = new Message();
								
								try {
									// Any exception while parsing the response, flag removed,
									// counts as a failed link.
									RootXmlParser.parseRoot(result.getRemoveFlagCMD(), GatewayGuideActivity.this);
									_msg.what = TYPE_CONNECT_SUCCESS;
								} catch (Exception e) {
									_msg.what = TYPE_CONNECT_FAILURE;
									e.printStackTrace();
								}
								// The outcome is posted rather than handled here, so the toasts
								// and dialog changes run on the main thread.
								gatewayHandler.sendMessage(_msg);
							} catch (Exception e) {
								Log.e("","",e );

							}finally {
								//处理完后，删除该回调
								chain.remove(this);
							}
						
							// Returns null in every case, after the finally block has removed this
							// callback from the chain so it handles one response only.
							return null;
						}
					}, CMDCreatorKit.getRootConfig(CMDCreatorKit.NET_IN));
					
				} else {
					gatewayHandler.sendEmptyMessage(TYPE_CONNECT_FAILURE);
				}
			} else if (msg.what == TYPE_CONNECT_SUCCESS) {
				// reportMac sends the box id that was saved when link was tapped.
				UIHelper.ToastMessage(GatewayGuideActivity.this, R.string.msg_gateway_load_success);
				//网关联入成功 上报Mac
				ConnectKit.send(CMDCreatorKit.reportMac(appContext.getProperty("pelderel_box_id")));
				//取消一下进度提示
				showProgressDialog(R.string.gateway_linking, false);
				// finish() is called before the registration thread starts; that thread still runs
				// and posts its result to handler.
				finish();
				//注册box
				new Thread(regRunnable ).start();
				
			}  else if (msg.what == TYPE_CONNECT_FAILURE) {
				UIHelper.ToastMessage(GatewayGuideActivity.this, R.string.msg_gateway_load_fail);
				//取消一下进度提示
				showProgressDialog(R.string.gateway_linking, false);
			} else {
				// Reached for TYPE_ERROR when the UDP search threw.
				UIHelper.ToastMessage(GatewayGuideActivity.this, R.string.msg_gateway_search_prompt);
				//取消一下进度提示
				showProgressDialog(R.string.gateway_searching, false);
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_guide);
		appContext = (AppContext) getApplicationContext();
		user = appContext.getLoginUser();
		initView();
	}

	/**
	 * 
	 * @Title: initView 
	 * @Description: 初始化view
	 * @param 
	 * @return void
	 */
	private void initView() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.activity_gateway_link);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnSearch = (LinearLayout) findViewById(R.id.btn_search);
		btnLink = (Button) findViewById(R.id.btn_link);
		etConfigWifi = (EditText) findViewById(R.id.config_wifi);
		etgatewayid = (EditText) findViewById(R.id.et_gateway_id);
		etgatewayip = (EditText) findViewById(R.id.et_gateway_ip);
		btnNext.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnLink.setOnClickListener(this);
		etConfigWifi.setOnClickListener(this);
		llGuide1 = (LinearLayout) findViewById(R.id.ll_gateway_guide1);
		llGuide2 = (LinearLayout) findViewById(R.id.ll_gateway_guide2);
		llGuide3 = (LinearLayout) findViewById(R.id.ll_gateway_guide3);
		// The styled dialog reused by showProgressDialog for both the searching and the linking
		// prompts.
		alertDialog = new AlertDialog.Builder(this, R.style.gateway_dialog_bg).create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search:
				//显示一下进度提示
				showProgressDialog(R.string.gateway_searching, true);
				
				//查询网关mac
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						try {
							// A search that throws is sent as TYPE_ERROR with no result list.
							List<CMDResult> result = ConnectKit.udp_searchGateway();
							msg.what = TYPE_SEARCH;
							msg.obj = result;
						} catch (Exception e) {
							msg.what = TYPE_ERROR;
						}
						gatewayHandler.sendMessage(msg);
					}
				}).start();
				break; 
			case R.id.btn_next:
				// Only page 1 to page 2 is switched here; llGuide3 is found but never changed in
				// this class.
				llGuide1.setVisibility(View.GONE);
				llGuide2.setVisibility(View.VISIBLE);
				break; 
			case R.id.config_wifi:
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				break; 
			case R.id.btn_link:
				// A gateway id is required; the ip is saved even when it is empty.
				if (!StringUtils.isEmpty(etgatewayid.getText().toString().trim())) {
					// 手输或选中的网关都存下, connect 与上报 MAC 读的是保存的 id 和 ip
					appContext.setProperty("pelderel_box_id", etgatewayid.getText().toString().trim());
					appContext.setProperty("pelderel_box_ip", etgatewayip.getText().toString().trim());
					// The current connection is dropped first. TYPE_CONNECT is posted after
					// connect() returns whether or not it succeeded, and the handler decides by
					// checking isConnected.
					appContext.disConnect();
					//显示一下进度提示
					showProgressDialog(R.string.gateway_linking, true);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = TYPE_CONNECT;
							appContext.connect();
							gatewayHandler.sendMessage(msg);
						}
					}).start();
					
				} else {
					UIHelper.ToastMessage(this, R.string.msg_gateway_find_prompt);
				}
				break; 
			default:
				break;
		}
	}
	
	
	/**
	 * 
	 * @Title: showProgressDialog 
	 * @Description: 显示加载进度
	 * @param @param prompt对话框的提示信息
	 * @param @param flag 是否显示
	 * @return void
	 */
	private void showProgressDialog(int prompt, boolean flag) {
		// For true the dialog is shown first and its window content replaced afterwards, so it
		// appears with the loading layout and the given prompt. For false it is only dismissed,
		// and the prompt is unused.
		if (flag) {
			alertDialog.show();
			Window mwindow = alertDialog.getWindow();
			mwindow.setContentView(R.layout.progress_gateway_loading);
			TextView tvPrompt = (TextView) mwindow.findViewById(R.id.tv_gateway_prompt);
			tvPrompt.setText(prompt);
		} else {
			alertDialog.dismiss();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SSID may come wrapped in double quotes; removing them turns "\"HomeNet\"" into
		// HomeNet.
		final String bestSSID = NetUtils.getConnectedWifiSSID(this);
		if (!StringUtils.isEmpty(bestSSID)) {
			etConfigWifi.setText(bestSSID.replace("\"", ""));
		}
	}

	private void showGateWayList (final List<CMDResult> resultList) {
		// This local dialog hides the field. The selection list is a separate dialog from the
		// progress dialog that the field holds.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window= alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		TextView tvDialogTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		tvDialogTitle.setText(R.string.select_gateway);
		TextView btnFinish = (TextView) window.findViewById(R.id.btn_finish);
		// The finish button is hidden; tapping a row is the only way to pick a gateway and close
		// the list.
		btnFinish.setVisibility(View.GONE);
		ListView gateWayListView = (ListView) window.findViewById(R.id.item_list);
		String[] from = {"item_title"};
		int[] to = { R.id.item_title };
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, getGateWayList (resultList),
				R.layout.dialog_textview_item, from, to);
		gateWayListView.setAdapter(simpleAdapter);
		gateWayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				
				alertDialog.dismiss();
				CMDResult _result =  resultList.get(position);
				String mac = _result.getAttrs("id").replace("\"", "");
				String ip = _result.getAttrs("ip").replace("\"", "");
				etgatewayid.setText(mac);
				etgatewayip.setText(ip);
				
				//保存网关本地IP到本地
				appContext.setProperty("pelderel_box_ip", ip);
				appContext.setProperty("pelderel_box_id", mac);
				
				//本地保存网关mac
				Gateway gatewayObj= new Gateway();
				gatewayObj.setMacAddress(mac);  
				gatewayObj.setNickname(mac);
				gatewayObj.setIp(ip);
				gatewayObj.setUserId(appContext.getProperty("user_uuid"));
				// The entry is keyed by MAC, so picking the same gateway again replaces the
				// earlier entry instead of adding one.
				gatewayObj.setStatus(0); 
				
				//放到网关列表里
				GatewayList g = appContext.getGatewayList();
				g.gMap.put(mac, gatewayObj);
				
				appContext.setGatewayList(g);

				
				appContext.setUser(user);
				
				//取消一下进度提示
				showProgressDialog(R.string.gateway_searching, false);
			}
		});
	}
	
	/**
	 * 
	 * @Title: getGateWayList 
	 * @Description: 获取网关地址
	 * @param 
	 * @return List
	 */
	private List<Map<String, String>> getGateWayList (List<CMDResult> resultList) {
		// One row per result, titled with its quote-free id attribute, in result order so
		// positions line up with resultList.
		gateWayList.clear();
		int length = resultList.size();
		for (int i = 0; i < length; i++) {
			CMDResult _result =  resultList.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("item_title", _result.getAttrs("id").replace("\"", ""));
			gateWayList.add(map);
		}
		return gateWayList;
	}
	
	
	//*********************注册box专用代码开始*****************************
	private Runnable regRunnable = new Runnable()
	{
        public void run()
        {   
            //调用后台接口，注册box
        	String uuid = appContext.getProperty("user_uuid");
			Operation operation = null;
			try {
				String pelderel_box_id = appContext.getProperty("pelderel_box_id");
				String phone_id = NetUtils.getLocalMacAddress(GatewayGuideActivity.this);
				if (uuid==null || pelderel_box_id == null ||
						phone_id == null) 
				{}
				else 
					operation = ApiClient.regBox(uuid, pelderel_box_id, phone_id);
			} catch (AppException e) {
				e.printStackTrace();
			}
			
			// A null operation, from a missing value or an AppException, is reported the same as a
			// status of false.
			if (operation==null || !operation.status ) 
				handler.sendEmptyMessage(SUBMIT_FAILURE);
			else
				handler.sendEmptyMessage(SUBMIT_SUCCESS);
			
        }
    };
    //处理注册box的结果
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only SUBMIT_FAILURE produces a toast; SUBMIT_SUCCESS and any other code are ignored.
			switch (msg.what) {

			case SUBMIT_FAILURE: {
				UIHelper.ToastMessage(GatewayGuideActivity.this, getResources().getText(R.string.commit_failure).toString());
			}
			
			}

			
		}
	};
	//*********************注册box专用代码结束*****************************
}
