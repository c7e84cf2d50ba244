/*
 * Lets the user rename the gateway, open the system Wi-Fi settings, and compare the gateway clock
 * with the phone clock and align them. Tapping the time row registers a one-shot ConnectKit
 * callback that reads the gateway tick and posts GETTIME_OK to handler, which opens
 * proofreadTimeDialog. That dialog's proofread button registers a second one-shot callback that
 * posts SYNCTIME_OK for a toast. The shared loading dialog dlg is created in initView, so initView
 * must run before any click, and onResume reads the Wi-Fi name again each time the screen comes
 * back.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.common.NetUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;

import java.util.Date;

public class GatewayManageActivity extends BaseActivity implements View.OnClickListener{

	private AppContext appContext;
	private LinearLayout llGatewayWifi;
	private LinearLayout llGatewayUpload;
	private LinearLayout llGatewayDownload;
	private LinearLayout llGatewayTimeProofread;
	private TextView tvGatewayName;
	private ImageButton ibEditName;
	private TextView tvWifiName;
	/**
	 * One loading dialog reused for every gateway time request; it is shown on the time row tap
	 * and dismissed only when handler receives GETTIME_OK.
	 */
	private AlertDialog dlg = null;
	/**
	 * Name shown in the header and prefilled in the rename dialog; it holds the box id when no
	 * name was stored.
	 */
	private String gatewayName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_manage);
		appContext = (AppContext) getApplicationContext();
		initView();
	}

	private void initView() {
		// Created before any listener is set, so dlg is never null when the time row is tapped.
		dlg = new AlertDialog.Builder(this).create();
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		TextView tvActivityName = (TextView) findViewById(R.id.activity_name);
		tvActivityName.setText(R.string.gateway_manage);
		llGatewayWifi = (LinearLayout) findViewById(R.id.ll_gateway_wifi);
		llGatewayUpload = (LinearLayout) findViewById(R.id.ll_gateway_config_upload);
		llGatewayDownload = (LinearLayout) findViewById(R.id.ll_gateway_config_download);
		llGatewayTimeProofread = (LinearLayout) findViewById(R.id.ll_gateway_time_proofread);
		tvGatewayName = (TextView) findViewById(R.id.tv_gateway_name);
		ibEditName = (ImageButton) findViewById(R.id.btn_edit_name);
		tvWifiName = (TextView) findViewById(R.id.tv_wifi_name);
		llGatewayWifi.setOnClickListener(this);
		llGatewayUpload.setOnClickListener(this);
		llGatewayDownload.setOnClickListener(this);
		llGatewayTimeProofread.setOnClickListener(this);
		ibEditName.setOnClickListener(this);
		// Only the screen shows the box id when there is no stored name; "pelderel_box_name" is
		// written only by the rename dialog.
		gatewayName = appContext.getProperty("pelderel_box_name");//获取网关的名称
		if(StringUtils.isEmpty(gatewayName)){//如果网关的名称为空，则显示网关的id
			gatewayName = appContext.getProperty("pelderel_box_id");//luxcon网关的id
		}
		tvGatewayName.setText(gatewayName);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_edit_name://编辑网关名称的按钮
			showEditNameDialog();
			break;
		case R.id.ll_gateway_wifi://gateway wifi
			// The new network name appears when the user comes back, because onResume reads the
			// SSID again.
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
			break;
		case R.id.ll_gateway_time_proofread://网关时间校对
			// The dialog is shown first and then filled with the loading message; it stays up
			// until GETTIME_OK arrives.
			dlg.show();
			UIHelper.showLoadingDialog(dlg, this, R.string.msg_get_gateway_time);
			//获取网关的时间
			ConnectKit.setICallBack(new ICallBackChain(){

				@Override
				public CMDResult execute(CMDResult datas, CallBackChainWrapper currentChain) {
					try{
						if(datas.getResult().equals(OperaterType.Result.OK)){
							Message msg = new Message();
							msg.what = GETTIME_OK;
							// The tick is passed on as a String; handler parses it as a long and
							// treats it as milliseconds since the epoch, so "60000" shows as one
							// minute past the epoch.
							msg.obj = datas.getAttrs("tick");
							handler.sendMessage(msg);
						}
					}catch(Exception e){
						Log.e("", "", e);
					}finally{
						currentChain.remove(this);
					}
					return null;
				}
				
			}, CMDCreatorKit.getTime());
			break;
		}
	}
	
	/**
	 * Message codes: SYNCTIME_OK for a finished clock sync, GETTIME_OK for a received gateway
	 * time.
	 */
	private final int SYNCTIME_OK = 1;
	private final int GETTIME_OK = 2;
	/**
	 * Messages from the ConnectKit callbacks are handled here, where the dialogs and toasts are
	 * updated.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SYNCTIME_OK://校对网关的时间
				UIHelper.ToastMessage(GatewayManageActivity.this, "校对成功");
				break;
			case GETTIME_OK://重新获取网关的时间
				dlg.dismiss();
				// A tick that is not a decimal number makes parseLong throw NumberFormatException,
				// and nothing here catches it.
				Long tick = Long.parseLong((String)msg.obj);
				proofreadTimeDialog(tick);
				break;
			}
		};
	};

	/**
	 * 网关名称编辑的dialog
	 * */
	public void showEditNameDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside the
		// AlertDialog; it and setContentView come after show(), once the window exists.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.prompt_input_dialog);
		final EditText etNickName = (EditText) window
				.findViewById(R.id.et_input_name);
		etNickName.setHint(R.string.gateway_name_prompt);
		if (!StringUtils.isEmpty(gatewayName)) {
			etNickName.setText(gatewayName);
			// Puts the cursor after the last character, so a 6-character name places it at index
			// 6.
			etNickName.setSelection(gatewayName.length());
		}
		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so "  Hall  " is saved as "Hall". Input of only spaces becomes
				// empty: nothing is stored and the label keeps its text, but gatewayName is left
				// empty and the next dialog opens without a prefill.
				gatewayName = etNickName.getText().toString().trim();
				if (!StringUtils.isEmpty(gatewayName)) {
					appContext.setProperty("pelderel_box_name", gatewayName);
					tvGatewayName.setText(gatewayName);
				}
				alertDialog.dismiss();
			}
		});
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * 网关的时间校对
	 * */
	private void proofreadTimeDialog(long gateWayTime) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.time_proofread_dialog);
		TextView tvDialogTitle = (TextView) window
				.findViewById(R.id.tv_dialog_title);
		tvDialogTitle.setText(R.string.gateway_time_proofread);
		TextView tvSystemTime = (TextView)window.findViewById(R.id.tv_system_time);
		TextView tvGatewayTime = (TextView)window.findViewById(R.id.tv_gateway_time);
		
		// Captured once when the dialog opens; the phone time shown and the value sent on
		// proofread are both this instant, not the moment the button is pressed.
		final Date nowDate = new Date();
		tvSystemTime.setText(StringUtils.formatTimePattern4(nowDate));
		// The gateway tick is read as milliseconds since the epoch, the same unit as Date.
		tvGatewayTime.setText(StringUtils.formatTimePattern4(new Date(gateWayTime)));
		Button btnFinish = (Button)window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button btnProofread = (Button)window.findViewById(R.id.btn_proofread);
		btnProofread.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One-shot callback like the get-time request: in finally it always removes itself
				// and closes this dialog, and only an OK result posts SYNCTIME_OK for the toast.
				ConnectKit.setICallBack(new ICallBackChain(){

					@Override
					public CMDResult execute(CMDResult datas,
							CallBackChainWrapper currentChain) {
						try{
							Message msg = new Message();
							if(datas.getResult().equals(OperaterType.Result.OK)){
								msg.what = SYNCTIME_OK;
								handler.sendMessage(msg);
							}
						}catch(Exception e){
							Log.e("", "", e);
						}finally{
							currentChain.remove(this);
							alertDialog.dismiss();
						}
						return null;
					}
					
				}, CMDCreatorKit.synctime(nowDate.getTime()));
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from Wi-Fi settings; when no SSID comes back,
		// the previous text stays.
		String wifiName = NetUtils.getConnectedWifiSSID(this);
		if(!StringUtils.isEmpty(wifiName)){
			// Removes every double quote, so an SSID reported as "HomeNet" with quotes shows as
			// HomeNet.
			tvWifiName.setText(wifiName.replace("\"", ""));
		}
	}
}
