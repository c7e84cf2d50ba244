/*
 * Controls one light. A seek bar and plus/minus buttons pick a level from 1 to 100, which is sent
 * through ConnectKit as the device value, and a heart icon adds the device to or removes it from
 * the user's favorites. The favorite state is read and changed on background threads that call
 * ApiClient and report to handler, which updates the icon, favTag and toasts on the UI thread. The
 * device is reloaded from the database by the id in the intent, and the gateway id and user id
 * come from app properties; onCreate sets these before initView, whose first thread uses them.
 */
package cn.pelderel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class IStarActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rlSeekbar;
	private SeekBar sbLightBright;
	private TextView tvSeekbarData;
	private Button btnLightIncrease;
	private Button btnLightDecrease;
	private ImageView ivLight;
	private ImageView ivLove;
	private ImageView ivPromptLove;
	private ImageView ivPromptHand;
	private ImageButton btnEdit;
	private ImageButton btnBack;
	private TextView tvLightName;

	private Device device;
	private String hostid;
	private String userUuid;
	private AlertDialog dlg = null;

	private SharedPreferences shared;
	private AppContext appContext;
	private DaoSession daoSession;

	/**
	 * Message codes for handler: the favorite state from the startup check, then the results of
	 * adding and removing a favorite.
	 */
	public static final int COLLECT_STAR_EMPTY = 0x0;
	public static final int COLLECT_STAR_FULL = 0x1;
	public static final int COLLECT_SUCCESS = 0x2;
	public static final int COLLECT_FAILURE = 0x3;
	public static final int COLLECT_CANCLE_SUCCESS = 0x4;
	public static final int COLLECT_CANCLE_FAILURE = 0x5;

	/**
	 * Last level chosen; the buttons keep it in 1..100, and onProgressChanged keeps it equal to
	 * the seek bar. It is sent on each button step or when a drag ends.
	 */
	private int currentProgress = 1;
	/**
	 * Favorite state the UI assumes; onClick flips it at once on a heart tap, and handler then
	 * sets it from the server result.
	 */
	private boolean favTag = false;
	/**
	 * Eight level images; onProgressChanged picks one for each 12.5 steps of progress.
	 */
	private int[] arrayImage = { R.drawable.adjust_light_0, R.drawable.adjust_light_1,
			R.drawable.adjust_light_2, R.drawable.adjust_light_3,
			R.drawable.adjust_light_4, R.drawable.adjust_light_5,
			R.drawable.adjust_light_6, R.drawable.adjust_light_7 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_istar);
		appContext = (AppContext) getApplication();
		shared = AppConfig.getSharedPreferences(this);
		// The intent's device is used only for its id; the copy from DBClient replaces it, so
		// later reads and setOpen use the stored record. The extras must hold a "device" entry.
		device = (Device)getIntent().getExtras().get("device");
		daoSession = AppContext.getDaoSession(this);
		device = DBClient.getDevice(daoSession, device.getId());

		hostid = appContext.getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");

		initView();
	}

	private void initView() {
		dlg = new AlertDialog.Builder(this).create();

		// Checks the favorite state off the UI thread. The reply is a message to handler, which
		// runs on the UI thread only after initView returns, so ivLove is already found by then.
		new Thread(favoriteRunnable).start();
		ivLove = (ImageView) findViewById(R.id.iv_love);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		TextView tvActivityName = (TextView) findViewById(R.id.activity_name);
		tvActivityName.setText(R.string.function_light);

		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);

		rlSeekbar = (RelativeLayout)findViewById(R.id.rl_seekbar);
		rlSeekbar.setVisibility(View.VISIBLE);
		sbLightBright = (SeekBar) findViewById(R.id.sb_change_light);
		ivLight = (ImageView) findViewById(R.id.iv_light_image);
		tvSeekbarData = (TextView) findViewById(R.id.tv_seekbar_data);
		btnLightIncrease = (Button) findViewById(R.id.btn_light_increase);
		btnLightDecrease = (Button) findViewById(R.id.btn_light_decrease);

		tvLightName = (TextView) findViewById(R.id.tv_light_name);
		tvLightName.setText(device.getName());
		btnLightIncrease.setOnClickListener(this);
		btnLightDecrease.setOnClickListener(this);
		// The hint, with its animated hand, shows until it is tapped once; that tap stores
		// show_love_prompt as false.
		boolean showLovePrompt = shared.getBoolean("show_love_prompt", true);
		if (showLovePrompt) {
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

		ivLove.setOnClickListener(this);
		sbLightBright
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Sends only when the finger lifts, so one drag produces one command
						// rather than one per step.
						sendLightProgress(currentProgress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// index = (int)((progress - 1) / 12.5): progress 1 gives 0, 50 gives 3
						// (49/12.5 = 3.92), and 100 gives 7 (99/12.5 = 7.92); progress 0 gives
						// -0.08, which truncates to 0.
						ivLight.setImageResource(arrayImage[(int) ((seekBar
								.getProgress() - 1) / (100.0 / arrayImage.length))]);
						tvSeekbarData.setText(String.valueOf(seekBar.getProgress()));
						// This listener also fires when the buttons call setProgress, so the label
						// and currentProgress match the bar either way.
						currentProgress = seekBar.getProgress();
						// Marks the device as open in the local database on every level change.
						DBClient.setOpen(daoSession, device, true);
					}
				});
	}

	/**
	 * An AppException, a null result or a false status all count as not favorite.
	 */
	private Runnable favoriteRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.isDeviceFavorite(appContext, userUuid,
						device.getId(), hostid);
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
	 * On failure favTag goes back to false and the heart is unselected, undoing the flip made in
	 * onClick.
	 */
	private Runnable favRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.setDeviceFavorite(userUuid, device,
						favTag, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_SUCCESS);// 收藏成功
			} else {
				handler.sendEmptyMessage(COLLECT_FAILURE);// 收藏失败
			}
		}
	};

	/**
	 * Removes the favorite; handler restores favTag to true if this fails.
	 */
	private Runnable cancleFavRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				operation = ApiClient.cancleDeviceFavorite(userUuid, device,
						hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (operation != null && operation.status) {
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);// 取消收藏成功
			} else {
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);// 取消收藏失败
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog, including the startup check's reply while
			// the dialog is not showing.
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
						IStarActivity.this,
						getResources().getText(R.string.msg_add_favorite_success)
								.toString());
				break;
			case COLLECT_FAILURE:
				ivLove.setSelected(false);
				favTag = false;
				UIHelper.ToastMessage(
						IStarActivity.this,
						getResources().getText(R.string.msg_add_favorite_failure)
								.toString());
				break;
			case COLLECT_CANCLE_SUCCESS:
				ivLove.setSelected(false);
				UIHelper.ToastMessage(
						IStarActivity.this,
						getResources().getText(
								R.string.msg_cancel_favorite_success).toString());
				break;
			// A failed removal sets favTag back to true; the heart selection is not changed here.
			case COLLECT_CANCLE_FAILURE:
				favTag = true;
				UIHelper.ToastMessage(
						IStarActivity.this,
						getResources().getText(
								R.string.msg_cancel_favorite_failure).toString());
				break;
			// Sets the name label from the String in msg.obj; this handler is passed to
			// showEditNameDialog in btnEditDevice.
			case MODIFY_LOVE_TEXT:
				tvLightName.setText((String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Returns RESULT_OK with no data to the caller.
			setResult(Activity.RESULT_OK, null);
			finish();
			break;
		case R.id.iv_prompt_love:
		case R.id.iv_prompt_hand:
			// These views are looked up only when the hint is shown, and only they send these two
			// ids.
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			shared.edit().putBoolean("show_love_prompt", false)
					.commit();
			break;
		case R.id.iv_love:
			// Flipped first so that the loading text and the thread both follow the requested
			// state: a device that is not a favorite gets the add request.
			favTag = !favTag;
			UIHelper.showLoadingDialog(dlg, this,
					favTag ? R.string.msg_add_favorite
							: R.string.msg_cancel_favorite);
			dlg.show();
			if (favTag) {
				new Thread(favRunnable).start();
			} else {
				new Thread(cancleFavRunnable).start();
			}
			break;
		case R.id.btn_light_decrease:
			// Steps by one within 1..100; at 1 a decrease sends nothing, but both buttons still
			// mark the device as open.
			if(currentProgress > 1){
				sbLightBright.setProgress(--currentProgress);
				sendLightProgress(currentProgress);
			}
			DBClient.setOpen(daoSession, device, true);
			break;
		case R.id.btn_light_increase:
			if(currentProgress < 100){
				sbLightBright.setProgress(++currentProgress);
				sendLightProgress(currentProgress);
			}
			DBClient.setOpen(daoSession, device, true);
			break;
		}
	}

	private void sendLightProgress(int currentProgress) {
		// Sends the level as the device's value, with no reply callback.
		ConnectKit.send(CMDCreatorKit.setDeviceValue(device.getId(), currentProgress));
	}

	@Override
	public void btnEditDevice(View v) {
		showEditNameDialog(device, handler);
	}
}
