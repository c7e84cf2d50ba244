/*
 * Door-lock device screen: it reloads the device passed in the intent from the local database,
 * shows the device's name and lock state, and manages whether it is a favorite. Background
 * runnables query, add or remove the favorite through ApiClient and report back with message
 * codes. handler is the single place that updates these views and favTag, and it dismisses dlg on
 * every message. Lock state comes from the stored value at start-up and later through
 * flushDataObj; both paths go through updateStatus, which posts STATUS_CHANGE_SUCCESS with the
 * value in arg2.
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
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceState;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

/*
 * 门锁设备入口
 */
public class SecurityDoorLockActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btnEdit;
	private AlertDialog dlg = null;
	private DaoSession daoSession;
	private Device device;
	private ImageView ivLove;
	/**
	 * True when the device is taken to be a favorite; onClick flips it before sending a request,
	 * so favRunnable and cancelFavRunnable see the new value.
	 */
	private boolean favTag = false;
	private String hostid;
	private String userUuid;
	private AppContext appContext;
	private SharedPreferences shared;
	private ImageView ivPromptLove;
	private ImageView ivPromptHand;
	private ImageView ivStatusImage;
	private TextView tvSecurityName;
	private TextView tvStatus;
	private ImageButton ibDefence;

	/**
	 * Message codes for handler: the first two report the starting favorite state, the rest the
	 * outcome of adding or cancelling it.
	 */
	public static final int COLLECT_STAR_EMPTY = 0;
	public static final int COLLECT_STAR_FULL = 1;
	public static final int COLLECT_SUCCESS = 2;
	public static final int COLLECT_FAILURE = 3;
	public static final int COLLECT_CANCLE_SUCCESS = 4;
	public static final int COLLECT_CANCLE_FAILURE = 5;

	public static final int STATUS_CHANGE_FAIL = 10;
	public static final int STATUS_CHANGE_SUCCESS = 11;

	/**
	 * Status value, and array index, for the alarming state.
	 */
	public static final int ALARM = 2;

	/**
	 * lockSensor and doorStatus are indexed together by status (0 unlocked, 1 locked, 2 alarming),
	 * so both must keep three entries in that order.
	 */
	private int[] lockSensor = { R.drawable.security_door_lock_open, R.drawable.security_door_lock,
			R.drawable.security_doorlock_alarming };
	private int[] doorStatus = { R.drawable.security_lock_button, R.drawable.security_lock_open_button,
			R.drawable.security_sensor_alarming_button };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_window_sensor);
		shared = AppConfig.getSharedPreferences(this);
		// The intent's device is used only for its id; the record is then reloaded through
		// DBClient, so the screen shows the stored copy.
		device = (Device) this.getIntent().getExtras().get("device");
		appContext = (AppContext) getApplication();
		daoSession = AppContext.getDaoSession(this);
		device = DBClient.getDevice(daoSession, device.getId());
		// hostid and userUuid come from app properties and are passed to every ApiClient call
		// below.
		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView();
	}

	private void initView() {
		dlg = new AlertDialog.Builder(this).create();
		// Shown at once and closed by the first message handler processes, which is the status
		// update that updateStatus queues further down.
		dlg.show();

		this.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) this.findViewById(R.id.activity_name);
		tvTitle.setText(R.string.function_security);

		btnEdit = (ImageButton) this.findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);

		ivLove = (ImageView) findViewById(R.id.iv_love);
		tvSecurityName = (TextView) findViewById(R.id.tv_security_name);
		tvSecurityName.setText(device.getName());
		ivStatusImage = (ImageView) findViewById(R.id.iv_arm_status);
		ibDefence = (ImageButton) findViewById(R.id.ib_arm);
		tvStatus = (TextView) findViewById(R.id.tv_status);

		// Locked images serve as a default until the status message queued by updateStatus is
		// handled.
		ivStatusImage.setImageResource(lockSensor[1]);
		ibDefence.setImageResource(doorStatus[0]);
		updateStatus(device.getValue());
		ibDefence.setOnClickListener(this);

		// The favorite hint keeps showing until the person taps it once; that tap stores false
		// under show_love_prompt.
		boolean showLovePrompt = shared.getBoolean("show_love_prompt", true);
		if (showLovePrompt) {
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);

			// 动画
			Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}
		ivLove.setOnClickListener(this);

		// Loads the starting favorite state; if the query throws, no message is sent and favTag
		// stays false.
		new Thread(favoriteRunnable).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			this.setResult(RESULT_OK, null);
			finish();
			break;
		case R.id.iv_prompt_love:
		case R.id.iv_prompt_hand:
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			// commit writes synchronously, so the hint stays hidden on the next visit.
			shared.edit().putBoolean("show_love_prompt", false).commit();
			break;
		case R.id.iv_love:
			// Flip first, then pick the dialog text and the request from the new value: going from
			// false to true adds the favorite, and going from true to false cancels it.
			favTag = !favTag;
			if (favTag) {
				UIHelper.showLoadingDialog(dlg, this, R.string.msg_add_favorite);
			} else {
				UIHelper.showLoadingDialog(dlg, this, R.string.msg_cancel_favorite);
			}
			dlg.show();
			if (favTag) {
				new Thread(favRunnable).start();
			} else {
				new Thread(cancelFavRunnable).start();
			}
		}
	}

	/** 收藏设备 **/
	private Runnable favRunnable = new Runnable() {

		@Override
		public void run() {
			Operation operation = null;
			try {
				// A thrown AppException leaves operation null, which is reported as
				// COLLECT_FAILURE.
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

	/** 取消收藏 **/
	private Runnable cancelFavRunnable = new Runnable() {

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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses dlg, including status updates and name changes, not only the
			// favorite replies.
			dlg.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_LOVE_TEXT:
				// 设备名称已修改
				tvSecurityName.setText((String) msg.obj);
				break;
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
				UIHelper.ToastMessage(SecurityDoorLockActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString());
				break;
			case COLLECT_FAILURE:
				// A failed add sets favTag back to false, undoing the flip made in onClick;
				// COLLECT_CANCLE_FAILURE below restores true in the same way.
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(SecurityDoorLockActivity.this, getResources().getText(R.string.msg_add_favorite_failure).toString());
				break;
			case COLLECT_CANCLE_SUCCESS:
				ivLove.setSelected(false);
				UIHelper.ToastMessage(SecurityDoorLockActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());
				break;
			case COLLECT_CANCLE_FAILURE:
				favTag = true;
				UIHelper.ToastMessage(SecurityDoorLockActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
				break;
			case STATUS_CHANGE_SUCCESS:
				// The value picks the images: 0 开锁, 1 上锁, ALARM 报警; any other value shows as unlocked.
				int index = msg.arg2 == 1 || msg.arg2 == ALARM ? msg.arg2 : 0;
				ivStatusImage.setImageResource(lockSensor[index]);
				ibDefence.setImageResource(doorStatus[index]);
				if (index == ALARM) {
					tvStatus.setText(R.string.security_warning);
				} else {
					// For index 0 or 1 the text is a DeviceState value; for example, a value of 1
					// shows DS_STATE_LOCK's state value.
					tvStatus.setText((index == 1 ? DeviceState.DS_STATE_LOCK : DeviceState.DS_STATE_UNLOCK).getStateValue());
				}
				break;
			case STATUS_CHANGE_FAIL:
				UIHelper.ToastMessage(SecurityDoorLockActivity.this, R.string.msg_status_change_fail);
				break;
			}
		}
	};

	@Override
	protected void flushDataObj(CMDResult result) {
		// Results for other devices are ignored; a deviceid or value attribute that is not a
		// number makes parseInt throw NumberFormatException.
		int id = Integer.parseInt(result.getAttrs("deviceid"));
		if (id == device.getId().intValue()) {
			int val = Integer.parseInt(result.getAttrs("value"));
			updateStatus(val);
		}
		Log.d("flushDataObj", result.getOriginalCMD());
	}

	private void updateStatus(int val) {
		// Views are changed only through handler, so the image update runs where handler runs
		// rather than on the caller's thread; arg2 carries the raw value.
		Message msg = new Message();
		msg.what = STATUS_CHANGE_SUCCESS;
		msg.arg2 = val;
		handler.sendMessage(msg);
	}

	@Override
	public void btnEditDevice(View v){
		// The handler is passed along; its MODIFY_LOVE_TEXT case sets the shown name from msg.obj
		// as a String.
		showEditNameDialog(device, handler);
	}
}
