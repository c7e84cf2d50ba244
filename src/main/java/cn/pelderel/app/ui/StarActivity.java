/*
 * Shows one light device, switches it on or off and marks it as a favorite. onCreate reloads the
 * device from the local database and reads the box and user ids. initView then wires the views and
 * starts a background lookup of the favorite state. Favorite requests run on plain threads and
 * report back to handler through the message codes below. The switch sends a set-value command
 * through ConnectKit, whose callback posts its result to the same handler, while state pushed
 * later by the device arrives through flushDataObj.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

public class StarActivity extends BaseActivity implements View.OnClickListener {
	private AppContext appContext;

	private ImageView ivLight;
	private ImageButton btnEdit;
	/**
	 * Loading dialog created in initView and shown while a favorite request runs; handler
	 * dismisses it on every message, including codes that never showed it.
	 */
	private AlertDialog dlg = null;
	/**
	 * Local favorite state: onClick flips it before a request is sent, and handler replies set it
	 * again from the outcome.
	 */
	private boolean favTag = false;
	private ImageView ivLove;
	private LinearLayout llSwitch;
	private Button btnSwitch;
	private ImageView ivPromptLove;
	private ImageView ivPromptHand;
	private ImageView ivFontSwitch;
	private String hostid;
	private String userUuid;
	private DaoSession daoSession;
	private Device device;
	private SharedPreferences shared;
	private TextView tvLightName;

	/**
	 * Codes for handler messages: 0 to 5 come from the favorite threads, 10 and 11 from the switch
	 * callback.
	 */
	public static final int COLLECT_STAR_EMPTY = 0;
	public static final int COLLECT_STAR_FULL = 1;
	public static final int COLLECT_SUCCESS = 2;
	public static final int COLLECT_FAILURE = 3;
	public static final int COLLECT_CANCLE_SUCCESS = 4;
	public static final int COLLECT_CANCLE_FAILURE = 5;
	public static final int STATUS_CHANGE_FAIL = 10;
	public static final int STATUS_CHANGE_SUCCESS = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_istar);
		appContext = (AppContext) getApplication();
		daoSession = AppContext.getDaoSession(this);
		shared = AppConfig.getSharedPreferences(this);
		// The "device" extra is required and only its id is used; the device is then re-read from
		// DaoSession so fields such as open reflect what is stored.
		device = (Device) getIntent().getExtras().get("device");
		device = DBClient.getDevice(daoSession, device.getId());
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView();
	}

	private void initView() {
		dlg = new AlertDialog.Builder(this).create();

		// The lookup may finish before the lines below run, but its message is queued to the main
		// thread and handled only after initView returns, so ivLove is assigned by then.
		new Thread(favoriteRunnable).start();
		ivLove = (ImageView)findViewById(R.id.iv_love);
		ivLove.setOnClickListener(this);
		
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.activity_name)).setText(R.string.function_light);
		btnEdit = (ImageButton)findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		llSwitch = (LinearLayout)findViewById(R.id.ll_switch);
		llSwitch.setVisibility(View.VISIBLE);
		btnSwitch = (Button)findViewById(R.id.btn_switch);
		ivFontSwitch = (ImageView)findViewById(R.id.iv_font_switch);
		tvLightName = (TextView)findViewById(R.id.tv_light_name);
		tvLightName.setText(device.getName());
		btnSwitch.setOnClickListener(this);
		ivLight = (ImageView)findViewById(R.id.iv_light_image);
	
		// The prompt shows until the user taps either prompt image, which stores false under this
		// key.
		boolean showPrompt = shared
				.getBoolean("show_love_prompt", true);
		if (showPrompt) {
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);

			Animation animHand = AnimationUtils.loadAnimation(this,
					R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}
		
		// A never-stored open flag counts as off, so the unboxing in the next test cannot throw.
		if(device.getOpen() == null) {
			device.setOpen(false);
		}
		
		// Only the on state needs setting here; the off look is whatever the layout starts with.
		if(device.getOpen()) {
			btnSwitch.setSelected(true);
			ivFontSwitch.setSelected(true);
			ivLight.setImageResource(R.drawable.adjust_light_7);
		}
	}

	/**
	 * A true status shows a filled heart and sets favTag; on AppException no message is sent, so
	 * the heart stays unselected and favTag stays false.
	 */
	private Runnable favoriteRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (ApiClient.isDeviceFavorite(appContext, userUuid, device.getId(), hostid).status)
					handler.sendEmptyMessage(COLLECT_STAR_FULL);
				else
					handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sends favTag, which onClick has just flipped to true; a null result left by an exception
	 * counts as failure.
	 */
	private Runnable favRunnable = new Runnable() {
		@Override
		public void run() {
			Operation rst = null;
			try {
				rst = ApiClient.setDeviceFavorite(userUuid, device, favTag, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (rst != null && rst.status)
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			else
				handler.sendEmptyMessage(COLLECT_FAILURE);
		}
	};
	/**
	 * Same pattern as favRunnable but removes the favorite, and reports through the cancel codes.
	 */
	private Runnable cancleFavRunnable = new Runnable() {
		@Override
		public void run() {
			Operation rst = null;
			try {
				rst = ApiClient.cancleDeviceFavorite(userUuid,device, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (rst != null && rst.status)
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
			else
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
		}
	};

	/**
	 * Created on the main thread, so every branch can touch views; the favorite threads and the
	 * switch callback reach the UI only through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
				UIHelper.ToastMessage(
						StarActivity.this,
						getResources().getText(R.string.msg_add_favorite_success)
								.toString());
				break;
			case COLLECT_FAILURE:
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(
						StarActivity.this,
						getResources().getText(R.string.msg_add_favorite_failure)
								.toString());
				break;
			case COLLECT_CANCLE_SUCCESS:
				ivLove.setSelected(false);
				UIHelper.ToastMessage(
						StarActivity.this,
						getResources()
								.getText(R.string.msg_cancel_favorite_success)
								.toString());
				break;

			case COLLECT_CANCLE_FAILURE:
				favTag = true;
				UIHelper.ToastMessage(
						StarActivity.this,
						getResources()
								.getText(R.string.msg_cancel_favorite_failure)
								.toString());
				break;
			case STATUS_CHANGE_FAIL:
				UIHelper.ToastMessage(StarActivity.this,
						R.string.msg_status_change_fail);
				break;
			case STATUS_CHANGE_SUCCESS:
				// obj carries the new on/off Boolean and arg1 the drawable chosen by the switch
				// callback; the state is then written to the database.
				boolean isOpen = (Boolean) msg.obj;
				btnSwitch.setSelected(isOpen);
				ivFontSwitch.setSelected(isOpen);
				ivLight.setImageResource(msg.arg1);
				DBClient.setOpen(daoSession, device, isOpen);
				break;
			// device renamed through the edit dialog
			case MODIFY_LOVE_TEXT:
				tvLightName.setText((String)msg.obj);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_switch:
			// Requested state is the opposite of the button: an unselected (off) button sends 1, a
			// selected one sends 0.
			int status = 0;
			if(!btnSwitch.isSelected()) {
				status = 1;
			}
			// The callback acts only on GetDeviceValue results and returns null. Its finally block
			// removes it from the chain after the first such result, even if parsing fails, so
			// later replies are not handled twice.
			ConnectKit.setICallBack(new ICallBackChain() {
				@Override
				public CMDResult execute(CMDResult result,
						CallBackChainWrapper chain) {
					Message msg = new Message();
					if (result.getCmdtype().equals(
							CMDType.GetDeviceValue)) {
						try {
							int value = Integer.parseInt(result
									.getAttrs("value"));
							msg.what = STATUS_CHANGE_SUCCESS;
							// Example: a reply value of 1 gives adjust_light_7 and true, 0 gives
							// adjust_light_0 and false, and any other number is reported as
							// STATUS_CHANGE_FAIL.
							if (value == 1) {
								msg.arg1 = R.drawable.adjust_light_7;
								msg.obj = true;
							} else if (value == 0) {
								msg.arg1 = R.drawable.adjust_light_0;
								msg.obj = false;
							} else {
								msg.what = STATUS_CHANGE_FAIL;
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = STATUS_CHANGE_FAIL;
						} finally {
							chain.remove(this);
						}
						handler.sendMessage(msg);
					}
					return null;
				}
			}, CMDCreatorKit.setDeviceValue(device.getId(), status));
			break;
		case R.id.iv_love:
			// The flag flips before the request, so the thread sends the new wanted state and the
			// dialog text matches it.
			favTag = favTag == true ? false : true;
			UIHelper.showLoadingDialog(
					dlg,
					this,
					favTag ? R.string.msg_add_favorite
							: R.string.msg_cancel_favorite);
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
			// commit writes synchronously, so the prompt stays hidden on the next launch.
			shared.edit()
					.putBoolean("show_love_prompt", false)
					.commit();
			break;

		default:
			break;
		}
	}

	@Override
	protected void flushDataObj(CMDResult result) {
		// Both attributes must parse as integers or NumberFormatException is thrown; reports for
		// other devices only reach the log below.
		int deviceId = Integer.parseInt(result.getAttrs("deviceid"));
		int value = Integer.parseInt(result.getAttrs("value"));
		if(deviceId == device.getId()) {
			// Unlike the switch callback, any value other than 1 is shown as off, and the database
			// is not updated here.
			if(value == 1) {
				btnSwitch.setSelected(true);
				ivFontSwitch.setSelected(true);
				ivLight.setImageResource(R.drawable.adjust_light_7);
			} else {
				btnSwitch.setSelected(false);
				ivFontSwitch.setSelected(false);
				ivLight.setImageResource(R.drawable.adjust_light_0);
			}
		}
		
		
	
		Log.d("flushDataObj", result.getOriginalCMD());
	}
	
	@Override
	public void btnEditDevice(View v) {
		// The dialog reports the new name back through the handler as MODIFY_LOVE_TEXT.
		this.showEditNameDialog(device, handler);
	}

}
