/*
 * Settings screen that sends taps to gateway management, the update check, cache clearing and the
 * about page, toggles four message options stored in AppContext, and manages a list of floors.
 * Floors are read from the local District table and shown as rows with edit and delete buttons,
 * followed by an add row. Adding, renaming or deleting a floor first sends a command through
 * ConnectKit and registers a callback for its result. On an OK result the callback writes the
 * change to the database, then posts a message to the handler. The handler dismisses the shared
 * loading dialog and rebuilds the floor rows from the database.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.generator.CMDSetFloorAttri;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.common.UpdateManager;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.DistrictDao;

import java.util.List;

public class SettingActivity extends BaseActivity implements OnClickListener{
	private RelativeLayout rlBuildingFather;
	private RelativeLayout rlFather;
	private RelativeLayout rlMessageReal;
	private RelativeLayout rlMessageOffline;
	private RelativeLayout rlMessageBell;
	private RelativeLayout rlMessageVibration;
	private ImageView ivArrow;
	private ImageView ivBuildingArrow;
	private ImageView ivMessageReal;
	private ImageView ivMessageOffline;
	private ImageView ivMessageBell;
	private ImageView ivMessageVibration;
	private LinearLayout llChild;
	private LinearLayout llBuildingChild;
	private View gatewayManage;
	private View buildingManage;
	private View messagePrompt;
	private View softUpdate;
	private View clearCache;
	private View aboutPelderel;
	private TextView tvCurrentVersion;
	private Handler handler;
	/**
	 * Shared loading dialog shown before each floor command and dismissed by the handler when that
	 * command's message arrives; onCreate creates it before any command can be sent.
	 */
	private AlertDialog dlg=null;
	/**
	 * isShowMessage and isShowBuilding track whether each collapsible section is expanded;
	 * isFirstLoad stays true until addChildView first fills the floor list.
	 */
	private boolean isShowMessage=false;
	private boolean isShowBuilding=false;
	private boolean isFirstLoad=true;
	private DaoSession daoSession;
	private AppContext appContext;
	/**
	 * Values carried in Message.arg1 from the command callbacks to the handler; each of the three
	 * makes the handler rebuild the floor list.
	 */
	private static final int BUILD_ADD=1;
	private static final int BUILD_EDIT=2;
	private static final int BUILD_REMOVE=3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so handleMessage can update views whatever thread the command callback runs on.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dlg.dismiss();
				if(msg.arg1==BUILD_ADD || msg.arg1==BUILD_EDIT || msg.arg1==BUILD_REMOVE){
					// Old rows are removed before addChildView appends fresh ones; without this
					// each rebuild would repeat the floors and the add row.
					llBuildingChild.removeAllViews();
					addChildView();
				}
			}
		};
		appContext=(AppContext) getApplicationContext();
		daoSession = AppContext.getDaoSession(this);
		dlg = new AlertDialog.Builder(this).create();
		initView();
	}
	
	
	private void initView() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		TextView textView=(TextView)findViewById(R.id.activity_name);
		textView.setText(R.string.left_fragment_setting);
		gatewayManage=findViewById(R.id.btn_layout_main_manage);
		buildingManage=findViewById(R.id.btn_layout_building);
		messagePrompt=findViewById(R.id.btn_layout_message);
		softUpdate=findViewById(R.id.btn_layout_update);
		clearCache=findViewById(R.id.btn_layout_clear_cache);
		aboutPelderel=findViewById(R.id.btn_layout_about);
		tvCurrentVersion=(TextView)findViewById(R.id.tv_current_version);
		
		gatewayManage.setOnClickListener(this);
		buildingManage.setOnClickListener(this);
		messagePrompt.setOnClickListener(this);
		softUpdate.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		aboutPelderel.setOnClickListener(this);
		rlFather=(RelativeLayout) findViewById(R.id.rl_father);
		llChild=(LinearLayout) findViewById(R.id.ll_child);
		rlFather.setOnClickListener(this);
		ivArrow=(ImageView) findViewById(R.id.iv_arrow);
		
		rlBuildingFather=(RelativeLayout) findViewById(R.id.rl_building_father);
		llBuildingChild=(LinearLayout) findViewById(R.id.ll_building_child);
		rlBuildingFather.setOnClickListener(this);
		ivBuildingArrow=(ImageView) findViewById(R.id.iv_building_arrow);
		
		rlMessageReal=(RelativeLayout) findViewById(R.id.rl_real_message);
		rlMessageOffline=(RelativeLayout) findViewById(R.id.rl_offline_message);
		rlMessageBell=(RelativeLayout) findViewById(R.id.rl_message_bell);
		rlMessageVibration=(RelativeLayout) findViewById(R.id.rl_message_vibration);
		ivMessageReal = (ImageView) findViewById(R.id.iv_message_real);
		ivMessageOffline=(ImageView) findViewById(R.id.iv_message_offline);
		ivMessageBell=(ImageView) findViewById(R.id.iv_message_bell);
		ivMessageVibration=(ImageView) findViewById(R.id.iv_message_vibration);
		
		rlMessageReal.setOnClickListener(this);
		rlMessageOffline.setOnClickListener(this);
		rlMessageBell.setOnClickListener(this);
		rlMessageVibration.setOnClickListener(this);
		
		// Icons start in the selected state that matches each stored setting, so the toggles in
		// onClick stay in step with AppContext.
		ivMessageReal.setSelected(appContext.isRealMessage());
		ivMessageOffline.setSelected(appContext.isOfflineMessage());
		ivMessageBell.setSelected(appContext.isAppSound());
		ivMessageVibration.setSelected(appContext.isVibrate());
		
		try {
			// Reads the versionName of this app's own package; if the lookup fails, the version
			// text keeps its layout default.
			String v = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			tvCurrentVersion.setText("当前版本：V"+v);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_layout_main_manage:
			UIHelper.showGatewayManage(this);
			break;
		case R.id.btn_layout_update:
			UpdateManager.getUpdateManager().checkAppUpdate(this, true);
			break;
		case R.id.btn_layout_about:
			UIHelper.showAbout(this);
			break;
		case R.id.btn_layout_clear_cache:
			new AlertDialog.Builder(this).setTitle(R.string.app_prompt)
					.setMessage(R.string.main_menu_cache_clear_confirm)
					.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UIHelper.clearAppCache(SettingActivity.this);
						}
					}).setNegativeButton(R.string.app_cancel, null).show();
			break;
		case R.id.rl_building_father:
			// Toggles the floor list; rows are built only on the first expansion, and later
			// changes arrive through the handler's rebuild, so collapsing and reopening keeps the
			// existing rows.
			if(isShowBuilding){
				llBuildingChild.setVisibility(View.GONE);
				isShowBuilding=false;
			}else{
				llBuildingChild.setVisibility(View.VISIBLE);
				isShowBuilding=true;
				if(isFirstLoad){
					//增删改楼层
					addChildView();
				}
			}
			ivBuildingArrow.setSelected(isShowBuilding);
			break;
		case R.id.rl_father:
			if(isShowMessage){
				llChild.setVisibility(View.GONE);
				isShowMessage=false;
			}else{
				llChild.setVisibility(View.VISIBLE);
				isShowMessage=true;
			}
			ivArrow.setSelected(isShowMessage);
			break;
		// Each message toggle reads the stored flag, flips it and mirrors the new value in the
		// icon; for example a stored true becomes false and the icon is deselected.
		case R.id.rl_real_message:
			if(appContext.isRealMessage()){
				ivMessageReal.setSelected(false);
				appContext.setConfigRealMessage(false);
			}else{
				ivMessageReal.setSelected(true);
				appContext.setConfigRealMessage(true);
			}
			break;
		case R.id.rl_offline_message:
			if(appContext.isOfflineMessage()){
				ivMessageOffline.setSelected(false);
				appContext.setConfigOfflineMessage(false);
			}else{
				ivMessageOffline.setSelected(true);
				appContext.setConfigOfflineMessage(true);
			}
			break;
		case R.id.rl_message_bell:
			if(appContext.isAppSound()){
				ivMessageBell.setSelected(false);
				appContext.setConfigVoice(false);
			}else{
				ivMessageBell.setSelected(true);
				appContext.setConfigVoice(true);
			}
			break;
		case R.id.rl_message_vibration:
			if(appContext.isVibrate()){
				ivMessageVibration.setSelected(false);
				appContext.setConfigVibrate(false);
			}else{
				ivMessageVibration.setSelected(true);
				appContext.setConfigVibrate(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must run on the UI thread because it inflates and adds views; it appends to llBuildingChild
	 * without clearing it, so callers that rebuild clear the layout first.
	 */
	private void addChildView() {
		isFirstLoad=false;
		//从数据库获取楼层 添加到布局中
		DistrictDao districtDao =daoSession.getDistrictDao();
		// Only District rows whose RoomType equals the string "2" are listed as floors.
		List<District> districtList=districtDao.queryBuilder().where(DistrictDao.Properties.RoomType.eq(String.valueOf(2))).list();
		if(districtList!=null && districtList.size()>0){
			int size=districtList.size();
			for (int i = 0; i < size; i++) {
				View view=View.inflate(this,R.layout.setting_item_building_child_item, null);
				TextView tvBuildingName=(TextView) view.findViewById(R.id.tv_building_name);
				ImageButton ibEdit=(ImageButton) view.findViewById(R.id.ib_building_edit);
				ImageButton ibDelete=(ImageButton) view.findViewById(R.id.ib_building_delete);
				
				// The id and trimmed name are copied into final locals so each row's listeners act
				// on their own floor rather than on the loop's last one.
				final Long bid=districtList.get(i).getId();
				final String bname=districtList.get(i).getName().trim();
				tvBuildingName.setText(bname);
				ibDelete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//删除楼层
						showDialogPrompt(bname, bid);
					}
				});
				ibEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//编辑修改楼层名称
						showFloorOperateDialog(bname, BUILD_EDIT,bid);
					}
				});
				llBuildingChild.addView(view);
			}
		}

		// The add row reuses the item layout, hiding the floor part and showing the add part; it
		// is appended even when no floors exist, so adding is always offered.
		View addView=View.inflate(this,R.layout.setting_item_building_child_item, null);
		RelativeLayout rlItem=(RelativeLayout) addView.findViewById(R.id.rl_building_item);
		RelativeLayout rlAdd=(RelativeLayout) addView.findViewById(R.id.rl_building_add);
		ImageButton ibAdd=(ImageButton) addView.findViewById(R.id.ib_building_add);
		ibAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//增加楼层方法
				showFloorOperateDialog("", BUILD_ADD,null);
			}
		});
		rlItem.setVisibility(View.GONE);
		rlAdd.setVisibility(View.VISIBLE);
		llBuildingChild.addView(addView);
	}
	
	/** 删除楼层 提示窗口 */
	public void showDialogPrompt(String floorName,final Long id) {
		// show is called before getWindow().setContentView so the custom layout replaces the
		// dialog's default content.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.prompt_dialog);
		ImageView ivPromptIcon = (ImageView) window.findViewById(R.id.iv_prompt_icon);
		ivPromptIcon.setVisibility(View.VISIBLE);
		TextView tvContent=(TextView) window.findViewById(R.id.tv_prompt_content);
		tvContent.setText("确认要删除楼层["+floorName+"]吗？");
		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog stays up until the handler receives the delete result; the
				// prompt itself closes at once.
				UIHelper.showLoadingDialog(dlg,SettingActivity.this, R.string.msg_floor_deleting);
				_removebuild(id);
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
	
	/** 增加/编辑楼层弹出框 */
	public void showFloorOperateDialog(String floorName,final int type,final Long id) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its built content has no text field, which
		// keeps the soft keyboard hidden; clearing it lets the EditText in the custom layout take
		// input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.prompt_input_dialog);
		final EditText etFloorName = (EditText) window.findViewById(R.id.et_input_name);
		etFloorName.setHint(R.string.setting_floor_name_prompt);
		// For an edit the current name is filled in with the cursor at its end; the add path
		// passes "" so the field shows only the hint.
		if (!StringUtils.isEmpty(floorName)) {
			etFloorName.setText(floorName);
			etFloorName.setSelection(floorName.length());
		}
		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etFloorName.getText().toString().trim();
				// A blank or whitespace-only name shows a toast and leaves the dialog open for
				// another try.
				if(StringUtils.isEmpty(name)){
					UIHelper.ToastMessage(SettingActivity.this, R.string.setting_floor_name_prompt);
				}else{
					//提交设置楼层方法，增加或者编辑
					if(type==BUILD_EDIT){
						UIHelper.showLoadingDialog(dlg,SettingActivity.this, R.string.msg_floor_updating);
						_addbuild(id,name,type);
					}else if(type==BUILD_ADD){
						UIHelper.showLoadingDialog(dlg,SettingActivity.this, R.string.msg_floor_adding);
						// The new id is taken before the command is sent, so the same id goes to
						// the device command and, on success, to the local insert.
						Long _id= DBClient.getNextId(daoSession, "DISTRICT");
						_addbuild(_id, name, type);
					}
					alertDialog.dismiss();
				}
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
	 * Sends a set-floor command carrying id and name and registers a callback for its result; add
	 * and edit share this path, and type decides whether an OK result inserts or updates.
	 */
	private void _addbuild(final Long id,final String buildname,final int type){
		ConnectKit.setICallBack(new ICallBackChain() {
			
			@Override
			public CMDResult execute(CMDResult result,CallBackChainWrapper chain) {
				try {
					// Only an OK result changes the database; any other result still sends the
					// message, so the loading dialog closes and the list is rebuilt from unchanged
					// data.
					if(result.getResult().equals(OperaterType.Result.OK)){
						// The entity is built from the id and name with fixed values for its other
						// fields, so an edit writes those fixed values over the stored row as
						// well.
						District dis = new District(id, buildname, 2, 1L, 0, null, false);
						if(type==BUILD_EDIT){
							daoSession.getDistrictDao().update(dis);	
						}else if(type==BUILD_ADD){
							daoSession.getDistrictDao().insert(dis);
						}
					}
					Message msg=new Message();
					msg.arg1=type;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("SettingActivity", "_addbuild", e);
				}finally{
					// The callback removes itself in finally, so it leaves the chain even when the
					// database step throws.
					chain.remove(this);
				}
				return null;
			}
		}, new CMDSetFloorAttri(id, buildname).createCMD());
	}
	
	/**
	 * Sends the delete-floor command for id; on an OK result the row is deleted by key using an
	 * entity that carries only the id.
	 */
	private void _removebuild(final Long id){
		ConnectKit.setICallBack(new ICallBackChain() {
			@Override
			public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
				try {
					if (result.getResult().equals(OperaterType.Result.OK)) {
						District dis= new District(id);
						daoSession.getDistrictDao().delete(dis);
					}
					// Sent after success and after a non-OK result alike, so the handler dismisses
					// the loading dialog either way.
					Message msg = new Message();
					msg.arg1 = BUILD_REMOVE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("SettingActivity", "_removebuild", e);
				}finally{
					chain.remove(this);
				}
				return null;
			}
		},CMDCreatorKit.deleteFloor(id));
	}
}
