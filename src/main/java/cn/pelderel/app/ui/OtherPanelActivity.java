/*
 * Shows one panel device, lets the user toggle whether it is a favorite, and links one of the
 * panel's channels to a stored scene. Network calls run on worker threads and report back only
 * through the handler field, which runs on the main thread, closes the loading dialog and updates
 * the star icon, the favTag flag, the title and toasts. Linking uses two dialogs in a row: picking
 * a channel from the panel list replaces the device field, then the scene list records the chosen
 * Pattern through the handler, and dismissing that list sends the command through ConnectKit and
 * stores the new value in the database. Because device is shared, once a channel is picked the
 * favorite and rename actions work on that channel.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppConfig;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppException;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.PanelListAdapter;
import cn.pelderel.app.adapter.PanelSelectListAdapter;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.bean.Scene;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 面板控制
 */
public class OtherPanelActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes handled by the handler below. Each value must differ from the others and from
	 * MODIFY_LOVE_TEXT (99), which the handler uses to set a new panel name.
	 */
	public static final int COLLECT_STAR_EMPTY = 0; //设为常用图标（空心）
	public static final int COLLECT_STAR_FULL = 1; // 设为常用图标（实心）
	public static final int COLLECT_SUCCESS = 2; // 收藏成功
	public static final int COLLECT_FAILURE = 3; // 收藏失败
	public static final int COLLECT_CANCLE_SUCCESS = 4; // 取消收藏成功
	public static final int COLLECT_CANCLE_FAILURE = 5; // 取消收藏失败
	public static final int STATUS_CHANGE_FAIL = 10; // 状态点亮、熄灭操作失败
	public static final int TAG_SCENE_SELECT = 20; // 选择情景
	public static final int SCENE_SET_SUCCESS = 30; // 面板联动成功
	public static final int SCENE_SET_FAILURE = 31; // 面板联动失败


	private AppContext appContext;
	private Device device;
	private String userUuid;//用户uuid
	/**
	 * Box id read from the app properties and sent with every favorite query and change.
	 */
	private String hostid;
	private DaoSession daoSession;
	private SharedPreferences shared;
	
	private TextView tvPanelName;
	private ImageButton btnEdit;
	private Button btnLink;
	private ImageView ivLove;
	private ImageView ivPromptLove;
	private ImageView ivPromptHand;
	/**
	 * Loading dialog shown while a favorite change runs; every handled message dismisses it.
	 */
	private AlertDialog dlg = null;
	
	/**
	 * Flipped before the request in onClick and set back by the handler on some failures, so it
	 * matches the icon once the reply arrives.
	 */
	private boolean favTag = false; //true表示收藏，false表示未收藏
	
	/**
	 * Refilled from the database by the device's MAC address each time the channel dialog opens.
	 */
	private List<Device> listKeys = new ArrayList<Device>(); //面板通道列表
	private List<Map<String, Scene>> dialogSelectDataList = new ArrayList<Map<String, Scene>>();
	/**
	 * Null until the scene list reports a pick through TAG_SCENE_SELECT, and reset to null each
	 * time that list opens.
	 */
	private Pattern pattern; //当前所选情景


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_panel);
		shared = AppConfig.getSharedPreferences(this);
		appContext = (AppContext) getApplication();
		daoSession = AppContext.getDaoSession(this);
		// The Device passed in the intent is used only for its id; the row is then reloaded from
		// the database, so the screen works with the stored values.
		device = (Device) getIntent().getExtras().get("device");
		device = DBClient.getDevice(daoSession, device.getId());
		// Box id and user uuid are needed by the favorite query that initView starts.
		hostid = ((AppContext) getApplication()).getProperty("pelderel_box_id");
		userUuid = appContext.getProperty("user_uuid");
		initView(); //初始化界面
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The loading dialog is created before the favorite query starts, so the handler, which
		// dismisses it on every message, never finds it null. The query's reply is handled on the
		// main thread only after onCreate returns, and by then ivLove below is assigned.
		dlg = new AlertDialog.Builder(this).create();
		new Thread(favoriteRunnable).start();
		
		ivLove = (ImageView) findViewById(R.id.iv_love);
		ivLove.setOnClickListener(this);

		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.activity_name)).setText(R.string.function_electric_control);

		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnEdit.setVisibility(View.VISIBLE);

		tvPanelName = (TextView) findViewById(R.id.tv_panel_name);
		tvPanelName.setText(device.getName());

		// The hint overlay and its hand animation keep showing until the user taps either image,
		// and that tap stores false under this key in onClick.
		boolean showLovePrompt = shared.getBoolean("show_love_prompt", true);
		if (showLovePrompt){
			ivPromptLove = (ImageView) findViewById(R.id.iv_prompt_love);
			ivPromptHand = (ImageView) findViewById(R.id.iv_prompt_hand);
			ivPromptLove.setOnClickListener(this);
			ivPromptHand.setOnClickListener(this);
			ivPromptLove.setVisibility(View.VISIBLE);
			ivPromptHand.setVisibility(View.VISIBLE);
			Animation animHand = AnimationUtils.loadAnimation(this, R.anim.anim_prompt_hand);
			ivPromptHand.startAnimation(animHand);
		}
		
		btnLink = (Button) findViewById(R.id.btn_link);
		btnLink.setOnClickListener(this);
	}

	/**
	 * 显示面板通道列表
	 */
	private void addSceneDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is put on the window after show(), because the dialog installs its own
		// layout when first shown and would otherwise replace it.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		TextView dialogTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		dialogTitle.setText(R.string.other_scene_panel_link);
		ListView mListView = (ListView) window.findViewById(R.id.item_list);
		// The adapter gets this panel's channels, which are the devices that share the current
		// device's MAC address.
		final PanelListAdapter panelListAdapter = new PanelListAdapter(this,daoSession, getDialogPanelList(), R.layout.dialog_panel_show_list_item);
		mListView.setAdapter(panelListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Replaces the activity's device with the chosen channel; the scene command, the
				// favorite requests and renaming all use that channel from now on.
				device = (Device) parent.getAdapter().getItem(position);
				addSelectSceneDialog(panelListAdapter);
			}
		});
		final Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 显示情景列表
	 */
	private void addSelectSceneDialog(final PanelListAdapter panelListAdapter) {
		// A fresh list starts with no pick, so closing it without one sends nothing.
		pattern = null;
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		TextView dialogTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		dialogTitle.setText(R.string.other_link_scene_panel);
		final ListView mListView = (ListView) window.findViewById(R.id.item_list);
		// The adapter is given the handler; a pick reaches this activity as TAG_SCENE_SELECT with
		// the Pattern in obj, which is stored in pattern.
		PanelSelectListAdapter panelSelectListAdapter = new PanelSelectListAdapter(this, handler,getDialogSceneList(), R.layout.dialog_panel_select_list_item);
		mListView.setAdapter(panelSelectListAdapter);
		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// Runs when the list closes, whether through the finish button or another dismissal.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != pattern) {
					//向所选面板通道下发所选情景
					ConnectKit.setICallBack(new ICallBackChain(){
						@Override
						public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
							Message msg = new Message();
							if(result.getCmdtype().equals(CMDType.GetDeviceValue)){
								try {
									if(result.getResult().equals(OperaterType.Result.OK)){
										msg.what = SCENE_SET_SUCCESS;
									} else {
										msg.what = SCENE_SET_FAILURE;
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A result that throws while being read, for example when its
									// result code is null, is reported as STATUS_CHANGE_FAIL.
									msg.what = STATUS_CHANGE_FAIL;
								} finally{
									chain.remove(this);
								}
								handler.sendMessage(msg);
							}
							return null;
						}
					},CMDCreatorKit.setDeviceValue(device.getId(), pattern.getId().intValue()));
					
					// The chosen scene id is saved on the channel and the list is refreshed at
					// once, without waiting for the reply.
					device.setValue(pattern.getId().intValue());
					DBClient.updateDevice(daoSession, device);
					panelListAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * 获取可用面板列表
	 */
	private List<Device> getDialogPanelList() {
		// Clears the old list, then points listKeys at the fresh query result, which the dialog
		// adapter then holds.
		listKeys.clear();
		listKeys = DBClient.getPanelKeyList(daoSession, device.getMacaddress());
		return listKeys;
	}

	/**
	 * 获取可用场景列表
	 */
	private List<Pattern> getDialogSceneList() {
		dialogSelectDataList.clear();
		// Returns every Pattern stored in the database.
		return DBClient.getPatternList(daoSession);
	}

	@Override
	public void btnEditDevice(View v) {
		// Passes the handler, whose MODIFY_LOVE_TEXT case puts a new name into tvPanelName.
		showEditNameDialog(device, handler);
	}

	/**
	 * 后台异步获取收藏设备数据
	 */
	private Runnable favoriteRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				// The answer sets the star through COLLECT_STAR_FULL or COLLECT_STAR_EMPTY. On
				// AppException no message is sent, so the star keeps its layout state and favTag
				// stays false.
				Operation operation = ApiClient.isDeviceFavorite(appContext, userUuid, device.getId(), hostid);
				if(operation.status)//已收藏，设为收藏图标（实心）
					handler.sendEmptyMessage(COLLECT_STAR_FULL);
				else//未收藏，设为收藏图标（空心）
					handler.sendEmptyMessage(COLLECT_STAR_EMPTY);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 后台异步收藏设备数据
	 */
	private Runnable favRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				// Runs after onClick has flipped favTag to true; a null operation caused by an
				// exception counts as failure.
				operation = ApiClient.setDeviceFavorite(userUuid, device, favTag, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if(operation != null && operation.status)
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			else
				handler.sendEmptyMessage(COLLECT_FAILURE);
		}
	};

	/**
	 * 后台异步取消收藏
	 */
	private Runnable cancleFavRunnable = new Runnable() {
		@Override
		public void run() {
			Operation operation = null;
			try {
				// Runs after onClick has flipped favTag to false; a null operation caused by an
				// exception counts as a cancel failure.
				operation = ApiClient.cancleDeviceFavorite(userUuid, device, hostid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if(operation != null && operation.status)
				handler.sendEmptyMessage(COLLECT_CANCLE_SUCCESS);
			else
				handler.sendEmptyMessage(COLLECT_CANCLE_FAILURE);
		}
	};
	
	/**
	 * 处理handler消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first, including messages that did not open
			// it.
			dlg.dismiss();
			super.handleMessage(msg);
			
			switch (msg.what){
				case TAG_SCENE_SELECT:// 更改当前所选情景
					pattern = (Pattern) msg.obj;
					break;
				case SCENE_SET_SUCCESS:
					// Stores the scene id again on success, reading the pattern field as it is
					// when the message is handled.
					device.setValue(pattern.getId().intValue());
					DBClient.updateDevice(daoSession, device);
					UIHelper.ToastMessage(OtherPanelActivity.this, R.string.msg_link_success);
					break;
				case SCENE_SET_FAILURE:
					UIHelper.ToastMessage(OtherPanelActivity.this, R.string.msg_link_failure);
					break;
				case STATUS_CHANGE_FAIL:// 状态情景设置失败
					UIHelper.ToastMessage(OtherPanelActivity.this, R.string.msg_status_change_fail);
					break;
				case MODIFY_LOVE_TEXT:
					tvPanelName.setText((String)msg.obj);
					break;
				case COLLECT_STAR_EMPTY:
					ivLove.setSelected(false);
					favTag = false;
					break;
				case COLLECT_STAR_FULL:
					ivLove.setSelected(true);
					favTag = true;
					break;
				case COLLECT_SUCCESS://favTag为true说明此时收藏按钮按下时为未收藏，收藏成功后改为收藏状态
					favTag = true;
					ivLove.setSelected(true);
					UIHelper.ToastMessage(OtherPanelActivity.this, getResources().getText(R.string.msg_add_favorite_success).toString()); 
					break;
				// Worked case: the star is empty and favTag is false; a tap sets favTag to true
				// and starts favRunnable; on failure favTag goes back to false and the star stays
				// empty, so the next tap tries to add again.
				case COLLECT_FAILURE://favTag为true说明此时收藏按钮按下时为未收藏，收藏失败后改为空心收藏图标
					ivLove.setSelected(false);
					favTag = false;
					UIHelper.ToastMessage(OtherPanelActivity.this,  getResources().getText(R.string.msg_add_favorite_failure).toString());
					break;
				// favTag is already false from onClick, so only the icon needs clearing.
				case COLLECT_CANCLE_SUCCESS://favTag为false说明此时收藏按钮按下时为已收藏，取消收藏后改为空心收藏图标
					ivLove.setSelected(false);
					UIHelper.ToastMessage(OtherPanelActivity.this, getResources().getText(R.string.msg_cancel_favorite_success).toString());
					break;
				// The star was never cleared on tap, so restoring favTag to true is enough to
				// match it again.
				case COLLECT_CANCLE_FAILURE://favTag为false说明此时收藏按钮按下时为已收藏，取消收藏失败
					favTag = true;
					UIHelper.ToastMessage(OtherPanelActivity.this, getResources().getText(R.string.msg_cancel_favorite_failure).toString());
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_love:
			// favTag is flipped first, so it names the state being requested: true adds and false
			// cancels. The loading text follows the same flag.
			favTag = !favTag;
			UIHelper.showLoadingDialog(dlg, OtherPanelActivity.this, favTag ? R.string.msg_add_favorite : R.string.msg_cancel_favorite);
			dlg.show();
			if(favTag) //收藏
				new Thread(favRunnable).start();
			else //取消收藏
				new Thread(cancleFavRunnable).start();
			break;
		case R.id.btn_link:
			addSceneDialog();
			break;
		case R.id.iv_prompt_love:
		case R.id.iv_prompt_hand:
			// Hides both hint images, stops the hand animation, and stores false so initView skips
			// the hint next time.
			ivPromptLove.setVisibility(View.GONE);
			ivPromptHand.setVisibility(View.GONE);
			ivPromptHand.clearAnimation();
			shared.edit().putBoolean("show_love_prompt", false).commit();
			break;
		default:
			break;
		}
	}
}
