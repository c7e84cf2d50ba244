/*
 * Drives one curtain device. Three buttons send open, stop and close commands through ConnectKit,
 * a settings button opens a small dialog, and a heart marks the device as a favourite on the
 * server. The device is reread from the local database by the id in the intent, and its type picks
 * one of two sets of curtain pictures. Favourite calls each run on a new thread and report only by
 * posting a message code to handler on the main thread. There the loading dialog is dismissed and
 * favTag and the heart are set. Curtain commands show no dialog and post nothing to handler.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

public class ElectricCurtainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Codes for handler: 0 and 1 answer the startup check, 2 and 3 an add request, 4 and 5 a
	 * remove request.
	 */
	static final public int COLLECT_STAR_EMPTY = 0;
	static final public int COLLECT_STAR_FULL  = 1;
	static final public int COLLECT_SUCCESS  = 2;
	static final public int COLLECT_FAILURE  = 3;
	static final public int COLLECT_CANCLE_SUCCESS  = 4;
	static final public int COLLECT_CANCLE_FAILURE  = 5;
	private AlertDialog dlg = null;
	private ImageView ivLove;
	private ImageView ivPromptLove;
	private ImageView ivPromptHand;
	private ImageButton ibSetting;
	private ImageButton btnEdit;
	private TextView tvElectricName;
	/**
	 * Mirrors the server's favourite state. onClick flips it before the request, and handler
	 * corrects it when a reply arrives.
	 */
	private boolean favTag=false;
	private Device device;
	private String userUuid;
	private SharedPreferences shared;
	private String hostid;
	private AppContext appContext;
	private DaoSession daoSession;
	private Button btnCurtainOpen;
	private Button btnCurtainStop;
	private Button btnCurtainClosed;
	private ImageView ivCurtain;
	private LinearLayout llCurtainBg;
	/**
	 * Each style pairs a background with three images in button order: index 0 open, 1 stop, 2
	 * closed. initView uses only index 0.
	 */
	private int curtain1Bg = R.drawable.curtain_bg;
	private int[] curtain1Array = {R.drawable.curtain_open, R.drawable.curtain_stop, R.drawable.curtain_closed};
	private int curtain2Bg = R.drawable.curtain2_bg;
	private int[] curtain2Array = {R.drawable.curtain2_open, R.drawable.curtain2_stop, R.drawable.curtain2_closed};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_curtain);
		appContext = (AppContext) getApplication();
		shared = AppConfig.getSharedPreferences(this);
		// The intent must carry a Device under "device". Only its id matters, since the stored
		// record replaces it on the next line and supplies the name and type used below.
		device = (Device) getIntent().getExtras().get("device");
		daoSession = AppContext.getDaoSession(this);
		device = DBClient.getDevice(daoSession, device.getId());
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView();
	}
	
	private void initView() {
		// The dialog must exist before any reply is handled, because handler dismisses it first on
		// every message.
		dlg = new AlertDialog.Builder(this).create();
		// The reply is queued on the main thread and handled only after onCreate returns, so
		// ivLove is already assigned when handler runs.
		new Thread(favoriteRunnable).start();
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.activity_name)).setText(R.string.function_electric_control);
		btnEdit = (ImageButton)findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		
		ibSetting = (ImageButton) findViewById(R.id.ib_setting);
		ibSetting.setOnClickListener(this);
		
		llCurtainBg = (LinearLayout) findViewById(R.id.ll_curtain_bg);
		// Any type other than the two listed falls back to the first style. Both branches start on
		// image 0, the open picture, because no curtain state is read here.
		ivCurtain = (ImageView) findViewById(R.id.iv_curtain);
		// device types 413 and 411 use the second curtain style
		if (device.getType().intValue() == 413 || device.getType().intValue() == 411) {
			llCurtainBg.setBackgroundResource(curtain2Bg);
			ivCurtain.setImageResource(curtain2Array[0]);
		} else {
			llCurtainBg.setBackgroundResource(curtain1Bg);
			ivCurtain.setImageResource(curtain1Array[0]);
		}
		btnCurtainOpen = (Button) findViewById(R.id.btn_curtain_open);
		btnCurtainStop = (Button) findViewById(R.id.btn_curtain_stop);
		btnCurtainClosed = (Button) findViewById(R.id.btn_curtain_closed);
		btnCurtainOpen.setOnClickListener(this);
		btnCurtainStop.setOnClickListener(this);
		btnCurtainClosed.setOnClickListener(this);
		
		
		
		ivLove = (ImageView) findViewById(R.id.iv_love);
		tvElectricName = (TextView)findViewById(R.id.tv_electric_name);
		tvElectricName.setText(device.getName());
		// The hint views are looked up only when the flag is true, so they stay null otherwise.
		// Their listeners are set only here, so onClick never reaches them while they are null.
		boolean showLovePrompt = shared.getBoolean("show_love_prompt", true);
		if (showLovePrompt) {
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);
			
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}
		ivLove.setOnClickListener(this);
	}

	private void openSettingDialog() {
		// show is called before setContentView on the window because AlertDialog builds its own
		// layout when first shown, which would replace content set earlier. The dialog holds only
		// a title and a button that closes it.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_electric_curtain);
		TextView tvDialogTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		tvDialogTitle.setText(R.string.dialog_setting);
		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Startup check. An AppException, a null result or a false status each post
	 * COLLECT_STAR_EMPTY, so any failure leaves the heart empty.
	 */
	private Runnable favoriteRunnable = new Runnable(){
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.isDeviceFavorite(appContext, userUuid, device.getId(), hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_STAR_FULL);
			} else {
				handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
			}
		}
	};
	
	/**
	 * favTag is true here, because onClick set it just before starting this thread. Failure posts
	 * COLLECT_FAILURE, which turns the heart and flag back off.
	 */
	private Runnable favRunnable = new Runnable(){
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.setDeviceFavorite(userUuid, device, favTag, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_FAILURE);
			}
		}
	};
	
	/**
	 * Runs with favTag already false. On failure handler puts favTag back to true, since the
	 * device remains a favourite.
	 */
	private Runnable cancelFavRunnable = new Runnable(){
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.cancleDeviceFavorite(userUuid, device, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
			}
		}
	};
	
	/**
	 * No Looper is given, so it binds to the thread building the activity, the main thread. That
	 * is why its cases can change views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the loading dialog, including replies for which it was never
			// shown.
			dlg.dismiss();
			super.handleMessage(msg);
			
			switch (msg.what) {
			case COLLECT_STAR_EMPTY:
				ivLove.setSelected(false);
				favTag = false;
				break;
			case COLLECT_STAR_FULL:
				ivLove.setSelected(true);
				favTag = true;
				break;
			case COLLECT_SUCCESS:
				favTag = true;
				ivLove.setSelected(true);
				UIHelper.ToastMessage(ElectricCurtainActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
				break;
			case COLLECT_FAILURE:
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(ElectricCurtainActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());
				break;
			case COLLECT_CANCLE_SUCCESS:
				ivLove.setSelected(false);
				UIHelper.ToastMessage(ElectricCurtainActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());
				break;
			case COLLECT_CANCLE_FAILURE:
				favTag = true;
				UIHelper.ToastMessage(ElectricCurtainActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
				break;
			case MODIFY_LOVE_TEXT:
				// renamed device name
				tvElectricName.setText((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_love:
			// Toggles the flag and picks the request from the new value. For example, false
			// becomes true, shows the adding text and starts favRunnable.
			favTag = !favTag? true:false;
			UIHelper.showLoadingDialog(dlg, this, favTag? R.string.msg_add_favorite : R.string.msg_cancel_favorite);
			dlg.show();
			if (favTag) {
				new Thread(favRunnable).start();
			} else {
				new Thread(cancelFavRunnable).start();
			}
			break;
		case R.id.iv_prompt_love:
		case R.id.iv_prompt_hand:
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			// commit stores the flag synchronously, so the hint does not return on later visits.
			shared.edit().putBoolean("show_love_prompt", false).commit();
			break;
		
		case R.id.ib_setting:
			openSettingDialog();
			break;
		// curtain commands: 103 open, 101 stop, 102 close
		case R.id.btn_curtain_open:
			// Each press sends one command and returns. There is no loading dialog, no reply
			// handling and no picture change, so a failed send leaves the screen unchanged.
			ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), 103));
			break;
		case R.id.btn_curtain_stop:
			ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), 101));
			break;
		case R.id.btn_curtain_closed:
			ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), 102));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void btnEditDevice(View v) {
		// The new name is expected back on handler as message MODIFY_LOVE_TEXT.
		showEditNameDialog(device, handler);
	}

}
