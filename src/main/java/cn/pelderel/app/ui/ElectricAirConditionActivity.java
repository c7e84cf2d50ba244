/*
 * Shows one device's screen with its name, an edit button and a favourite heart, and keeps the
 * heart in step with the server. On creation the device is reread from the local database by the
 * id passed in the intent, and a background thread asks whether it is a favourite. Each network
 * call runs on its own thread and reports back only by posting a message code to handler. Handler
 * runs on the main thread, where it dismisses the loading dialog and updates favTag and the heart.
 * A first-run hint over the heart stays until tapped, then a shared-preferences flag keeps it
 * hidden.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

public class ElectricAirConditionActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes posted to handler: 0 and 1 report the initial favourite check, 2 and 3 the
	 * result of adding, 4 and 5 the result of removing.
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
	private ImageButton btnEdit;
	private TextView tvElectricName;
	/**
	 * Local copy of the favourite state. It starts false and is set by the first check. onClick
	 * flips it before sending the request, so the screen assumes the new state while waiting.
	 */
	private boolean favTag=false;
	private Device device;
	private String userUuid;
	private SharedPreferences shared;
	private String hostid;
	private AppContext appContext;
	private DaoSession daoSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_aircondition);
		appContext = (AppContext) getApplication();
		shared = AppConfig.getSharedPreferences(this);
		// The intent must carry a Device under "device". Only its id is used, because the record
		// is reread from the database and the stored name is what gets shown.
		device = (Device) getIntent().getExtras().get("device");
		daoSession = AppContext.getDaoSession(this);
		device = DBClient.getDevice(daoSession, device.getId());
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView();
	}
	
	private void initView() {
		// Created here but not shown, because handler dismisses it on every message, including the
		// first check's reply, which never shows it.
		dlg = new AlertDialog.Builder(this).create();
		// Starting this before the views are looked up is fine. Handler runs on the main thread,
		// which is still busy in onCreate, so the reply is handled only after ivLove is assigned.
		new Thread(favoriteRunnable).start();
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.activity_name)).setText(R.string.function_electric_control);
		btnEdit = (ImageButton)findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		tvElectricName = (TextView)findViewById(R.id.tv_electric_name);
		tvElectricName.setText(device.getName());
		ivLove = (ImageView) findViewById(R.id.iv_love);
		ivLove.setOnClickListener(this);
		// The hint defaults to shown. Its views get listeners only in this branch, so onClick can
		// reach them only when they have been assigned.
		boolean showLovePrompt = shared.getBoolean("show_love_prompt", true);
		if (showLovePrompt) {
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);
			
			Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}
	}

	/**
	 * A thrown AppException, a null result and a false status all count as not a favourite, so a
	 * failed check shows an empty heart.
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
	 * Runs just after onClick set favTag to true and sends that value. Any failure posts
	 * COLLECT_FAILURE, which resets favTag and the heart.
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
	 * Started when onClick has just set favTag to false. On failure handler sets favTag back to
	 * true, because the device is still a favourite.
	 */
	private Runnable cancleFavRunnable = new Runnable(){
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
	 * Built in a field initializer with no Looper, so it binds to the main thread that constructs
	 * the activity and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before every case is harmless when the dialog is not showing.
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
				UIHelper.ToastMessage(ElectricAirConditionActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
				break;
			case COLLECT_FAILURE:
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(ElectricAirConditionActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());
				break;
			case COLLECT_CANCLE_SUCCESS:
				ivLove.setSelected(false);
				UIHelper.ToastMessage(ElectricAirConditionActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());
				break;
			case COLLECT_CANCLE_FAILURE:
				favTag = true;
				UIHelper.ToastMessage(ElectricAirConditionActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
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
			// Flips the flag: false becomes true and asks to add, true becomes false and asks to
			// remove. The dialog text follows the new value.
			favTag = !favTag? true:false;
			UIHelper.showLoadingDialog(dlg, this, favTag? R.string.msg_add_favorite : R.string.msg_cancel_favorite);
			dlg.show();
			if (favTag) {
				new Thread(favRunnable).start();
			} else {
				new Thread(cancleFavRunnable).start();
			}
			break;
		case R.id.iv_prompt_love:
		case R.id.iv_prompt_hand:
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			// commit writes at once, so later launches read false and skip the hint.
			shared.edit().putBoolean("show_love_prompt", false).commit();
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
