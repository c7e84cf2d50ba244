/*
 * Shows one security sensor (body, door or window), lets the user arm or disarm it and mark it as
 * a favorite. onCreate reloads the device from the local database, picks a drawable set by device
 * type and reads the host and user ids; initView then draws the stored state and starts a
 * background favorite check. Worker threads and protocol callbacks never touch views: they post
 * messages to the single handler, which dismisses the shared dialog, updates the views and favTag,
 * and writes the armed flag back to the database.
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
import android.widget.ImageButton;
import android.widget.ImageView;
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
import cn.pelderel.app.bean.DeviceState;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

/**
 * sensor Activity
 */
public class SecuritySensorActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 撤防状态
	 */
	public static final int DISARM = 0;

	/**
	 * 设防状态
	 */
	public static final int DEFENCE = 1;
	
	/**
	 * 报警状态
	 */
	public static final int ALARM = 2;
	
	/**
	 * 空心
	 */
	public static final int COLLECT_STAR_EMPTY = 0;
	
	/**
	 * 实心
	 */
	public static final int COLLECT_STAR_FULL = 1;
	/**
	 * 加入收藏成功
	 */
	public static final int COLLECT_SUCCESS = 2;
	/**
	 * 加入收藏失败
	 */
	public static final int COLLECT_FAILURE = 3;
	
	/**
	 * 取消收藏成功
	 */
	public static final int COLLECT_CANCLE_SUCCESS = 4;
	
	/**
	 * 取消收藏失败
	 */
	public static final int COLLECT_CANCLE_FAILURE = 5;
	
	/**
	 * 设备状态改变失败
	 */
	public static final int STATUS_CHANGE_FAIL = 10;
	
	/**
	 * 设备状态改变成功
	 */
	public static final int STATUS_CHANGE_SUCCESS = 11;
	
	

	/**
	 * One dialog reused for every loading prompt; the handler dismisses it on each message it
	 * receives, whatever the message is.
	 */
	private AlertDialog dlg = null;

	private ImageButton btnEdit;

	private SharedPreferences shared;

	private Device device;

	private AppContext appContext;
	

	/**
	 * 提示
	 */
	private ImageView ivPromptLove;

	/**
	 * 提示
	 */
	private ImageView ivPromptHand;

	/**
	 * 收藏图标
	 */
	private ImageView ivLove;
	
	/**
	 * Security name TextView
	 */
	private TextView tvSecurityName;
	
	/**
	 * 撤防/设防图标
	 */
	private ImageView ivStatusImage;
	
	/**
	 * 设防/撤防按钮
	 */
	private ImageButton ibDefence;
	/**
	 * 状态显示label
	 */
	private TextView tvStatus;
	
	/**
	 * Read in onCreate before initView, because initView starts favoriteRunnable, which sends this
	 * and userUuid to the server.
	 */
	private String hostid;
	
	private String userUuid;
	
	/**
	 * favorite tag
	 */
	private boolean favTag = false;
	
	private DaoSession daoSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_window_sensor);
		shared = AppConfig.getSharedPreferences(this);
		// Only the id of this extra is used: the next lines replace it with the database copy so
		// the stored state is what gets shown. Missing extras throw a NullPointerException here.
		this.device = (Device) getIntent().getExtras().get("device");
		this.appContext = (AppContext) getApplication();
		daoSession = AppContext.getDaoSession(this);
		this.device = DBClient.getDevice(daoSession, device.getId());
		// 21: door sensor, 22: window sensor
		if (device.getType().intValue() == 21) {
			sensor = doorSensor;
		} else if (device.getType().intValue() == 22) {
			sensor = windowSensor;
		}
		
		// Must come before initView, whose favorite thread reads hostid and userUuid.
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		
		initView();
	}
	
	
	/**
	 * 人体感应器
	 */
	private int[] bodySensor = {
		R.drawable.security_body_sensor_off_work, 
		R.drawable.security_body_sensor_on_work, 
		R.drawable.security_body_sensor_alarming
	};
	
	/**
	 * 门磁感应器
	 */
	private int[] doorSensor = {
		R.drawable.security_door_sensor_off_work, 
		R.drawable.security_door_sensor_on_work, 
		R.drawable.security_door_sensor_alarming
	};
	
	/**
	 * 窗磁感应器
	 */
	private int[] windowSensor = {
		R.drawable.security_window_sensor_off_work,
		R.drawable.security_window_sensor_on_work,
		R.drawable.security_window_sensor_alarming
	};
	
	
	/**
	 * 安防按钮状态
	 */
	private int[] alarmStatus = {
		R.drawable.security_sensor_off_work_button, 
		R.drawable.security_sensor_button, 
		R.drawable.security_sensor_alarming_button
	};
	
	/**
	 * 根据报警器类型给的感应器
	 */
	private int[] sensor = bodySensor;

	/**
	 * Builds the view and shows dlg at once; the updateStatus call below posts a message whose
	 * handling dismisses it again.
	 */
	private void initView() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.function_security);
		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);
		ivLove = (ImageView) findViewById(R.id.iv_love);
		tvSecurityName = (TextView) findViewById(R.id.tv_security_name);
		tvSecurityName.setText(device.getName());
		ivStatusImage = (ImageView) findViewById(R.id.iv_arm_status);
		ibDefence = (ImageButton) findViewById(R.id.ib_arm);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		updateStatus(device.getState(), device.getValue());
		ibDefence.setOnClickListener(this);
		// The prompt appears until either prompt image is tapped; that tap stores false, so it
		// never shows again. ivPromptLove and ivPromptHand are only assigned on this path, and
		// only become clickable here.
		boolean b = shared.getBoolean("show_love_prompt", true);
		if (b) {
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);
			Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}
		ivLove.setOnClickListener(this);
		new Thread(favoriteRunnable).start();
	}
	
	
	@Override
	public void onClick(View view) {
		// Each tap either finishes, hides the prompt, starts a favorite thread, or sends one
		// arm/disarm command; results come back through the handler.
		switch (view.getId()) {
		case R.id.btn_back:
			setResult(RESULT_OK, null);
			finish();break;
		case R.id.iv_prompt_hand:
		case R.id.iv_prompt_love:
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			shared.edit().putBoolean("show_love_prompt", false).commit();
			break;
		case R.id.iv_love:
			// favTag is flipped before the request, so favRunnable always sends true. The handler
			// sets favTag again from the result.
			favTag = !favTag;
			UIHelper.showLoadingDialog(dlg, this, favTag? R.string.msg_add_favorite : R.string.msg_cancel_favorite);
			dlg.show();
			if (favTag) {
				new Thread(favRunnable).start();
			} else {
				new Thread(cancelFavRunnable).start();
			}
			break;
		case R.id.ib_arm:
			// toggle between armed (1) and disarmed (0)
			final int status = device.getState().intValue() != 1 ? 1 : 0;
			// The callback is registered together with the setDeviceValue command. It reacts only
			// to GetDeviceValue replies and removes itself in finally, so it handles exactly one
			// such reply; other command types pass through and leave it registered.
			ConnectKit.setICallBack(new ICallBackChain() {

				@Override
				public CMDResult execute(CMDResult result, CallBackChainWrapper callChain) {
					if (result.getCmdtype().equals(CMDType.GetDeviceValue)) {
						try {
							// A missing or non-numeric attribute lands in the catch, which posts
							// STATUS_CHANGE_FAIL so the user sees a toast instead of a silent
							// miss.
							int val = Integer.parseInt(result.getAttrs("value"));
							int state = Integer.parseInt(result.getAttrs("state"));
							updateStatus(state, val);
							// The view and the cached device follow the state in the reply, so
							// the next tap toggles from the device's real state.
							device.setState(state);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = STATUS_CHANGE_FAIL;
							handler.sendMessage(msg);
						} finally {
							callChain.remove(this);
						}
					}
					return null;
				}
			}, CMDCreatorKit.setDeviceValue(device.getId(), status));
			break;
		default:break;
		}
	}
	
	@Override
	protected void flushDataObj(CMDResult result) {
		int id = Integer.parseInt(result.getAttrs("deviceid"));
		if (id == device.getId().intValue()) {
			int val = Integer.parseInt(result.getAttrs("value"));
			int state = Integer.parseInt(result.getAttrs("state"));
			updateStatus(state, val);
		}
		Log.d("flushDataObj", result.getOriginalCMD());
	}
	
	/**
	 * Safe to call from any thread because it only posts to the handler. State 1 gives arg1 1 and
	 * state 0 gives 0; any other state leaves arg1 at the Message default 0, so the handler draws
	 * it as disarmed. arg2 carries the raw value.
	 */
	private void updateStatus(int state, int val) {
		Message msg = new Message();
		msg.what = STATUS_CHANGE_SUCCESS;
		if (state == 1) {
			msg.arg1 = 1;
		} else if (state == 0) {
			msg.arg1 = 0;
		}
		msg.arg2 = val;
		handler.sendMessage(msg);
	}
	
	@Override
	public void btnEditDevice(View v) {
		// Passing the handler lets the rename result arrive as MODIFY_LOVE_TEXT, which updates the
		// name label.
		showEditNameDialog(device, handler);
	}

	/**
	 * 判断收藏的runnable
	 */
	private Runnable favoriteRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Operation operation = ApiClient.isDeviceFavorite(appContext, userUuid, device.getId(), hostid);
				if (operation.status) {
					handler.sendEmptyMessage(COLLECT_STAR_FULL);
				} else {
					handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 设置设备收藏状态
	 */
	private Runnable favRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				// favTag is read from this worker thread after onClick set it to true.
				operation = ApiClient.setDeviceFavorite(userUuid, device, favTag, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			// A null operation means the call threw; both that case and a false status report
			// COLLECT_FAILURE.
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_FAILURE);
			}
		}
	};
	
	/**
	 * 取消设备收藏状态
	 */
	private Runnable cancelFavRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.cancleDeviceFavorite(userUuid, device, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			
			// Same rule as the add path: only a non-null operation with a true status counts as
			// success.
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
			} else {
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
			}
		}
	};

	/**
	 * Created as a field while the activity is being built on the main thread, so it handles
	 * messages on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so any result, including a status push, closes a
			// pending loading prompt.
			dlg.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case COLLECT_STAR_EMPTY:// 收藏按钮初始化空心
				ivLove.setSelected(false);
				favTag = false;
				break;
			case COLLECT_STAR_FULL:// 收藏按钮初始化实心
				ivLove.setSelected(true);
				favTag = true;
				break;
			case COLLECT_SUCCESS:// 加入收藏成功
				favTag = true;
				ivLove.setSelected(true);
				UIHelper.ToastMessage(SecuritySensorActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
				break;
			// favTag goes back to false so the next tap tries adding again.
			case COLLECT_FAILURE:// 加入收藏失败
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(SecuritySensorActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());
				break;
			// favTag is already false from the flip in onClick, so only the star changes.
			case COLLECT_CANCLE_SUCCESS:// 取消收藏成功
				ivLove.setSelected(false);
				UIHelper.ToastMessage(SecuritySensorActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());
				break;
			// favTag is set back to true; the star was never cleared on this path, so it stays
			// selected, matching the kept favorite.
			case COLLECT_CANCLE_FAILURE:// 取消收藏失败
				favTag = true;
				UIHelper.ToastMessage(SecuritySensorActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
				break;
			case STATUS_CHANGE_FAIL:
				UIHelper.ToastMessage(SecuritySensorActivity.this, R.string.msg_status_change_fail);
				break;
			case STATUS_CHANGE_SUCCESS:
				
				// arg1 is the armed flag set in updateStatus; index 1 of sensor and alarmStatus is
				// the armed look, 0 disarmed, 2 alarming.
				boolean isDefence = msg.arg1 == 1 ? true : false;
				if (isDefence) {
					// When armed and the value is 3, the alarming images at index 2 are shown
					// instead of the armed ones.
					if (msg.arg2 == 3) {
						tvStatus.setText(R.string.security_warning);
						ivStatusImage.setImageResource(sensor[2]);
						ibDefence.setImageResource(alarmStatus[2]);
					} else {
						tvStatus.setText(R.string.security_arm);
						ivStatusImage.setImageResource(sensor[1]);
						ibDefence.setImageResource(alarmStatus[1]);
					}
				} else {
					// When disarmed, the alarm look is still shown if the value equals the
					// DeviceState alarm state.
					if (msg.arg2 == DeviceState.DS_STATE_ALARM.getState()) {
						tvStatus.setText(R.string.security_warning);
						ibDefence.setImageResource(alarmStatus[2]);
						ivStatusImage.setImageResource(sensor[2]);
					} else {
						tvStatus.setText(R.string.security_disarm);
						ibDefence.setImageResource(alarmStatus[0]);
						ivStatusImage.setImageResource(sensor[0]);
					}
				}
				
				// Stores only the armed flag, 1 or 0, so the database copy follows the last state
				// drawn.
				DBClient.setDeviceValue(daoSession, device, isDefence ? 1 : 0);
				break;
			// obj is the new name as a String; the case falls into default, which only breaks.
			case MODIFY_LOVE_TEXT:
				tvSecurityName.setText((String)msg.obj);
			default:
				break;
			}
		}
	};
}
