/*
 * Collects a scene name, an owning district, an icon and a list of actions, then sends a set-scene
 * command through ConnectKit with a one-shot callback. When that callback sees a SetScene result,
 * it posts SCENE_ADD to the handler. The handler then saves a Pattern and its Actions through
 * DBClient and closes the screen. The same handler also receives district choices from the list
 * dialog: any message whose what is not SCENE_ADD is read as a District. Actions arrive in
 * onActivityResult from SceneActionAddActivity, and a name and a district must both be set before
 * the command is sent.
 */
package cn.pelderel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.DistrictListAdapter;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.generator.CMDSetScene;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Action;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.Icons;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.widget.IconGridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 创建场景
 * 
 */
public class TempSceneCreateActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlSceneBelong;
	private RelativeLayout rlSceneLaunch;
	private TextView tv_scene_belong;
	private EditText et_scene_name;
	/**
	 * Actions for the new scene, rebuilt on each non-empty result from SceneActionAddActivity;
	 * after the pattern is saved each one gets its id as parent_id.
	 */
	private LinkedList<Action> sceneList;
	
	private ImageButton btnBack;
	private Button btnFinish;
	
	private ListView sceneBelongList;

	private DistrictListAdapter districtListAdapter;
	// 当前选择的区域
	private District district;

	/**
	 * Stays null until an icon is tapped; it is passed to CMDSetScene and saved as the pattern
	 * image, so a scene created without tapping carries a null icon.
	 */
	private String iconName;
	private IconGridView iconGridView;

	private AppContext appContext;

	private DaoSession daoSession;

	/**
	 * Shared loading dialog, shown before the command is sent and dismissed at the start of every
	 * handler message, including district picks.
	 */
	private AlertDialog dlg = null;

	/**
	 * Marks the save message; the handler reads every other what value as a district selection.
	 */
	private static final int SCENE_ADD = 1;
	
	/**
	 * One list instance reused by getSceneBelongData and handed to each new adapter.
	 */
	private List<District> dataList = new ArrayList<District>();

	private List<Icons> iconsList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_activity_scene_create);
		
		appContext = (AppContext) getApplicationContext();
		daoSession = AppContext.getDaoSession(this);
		dlg = new AlertDialog.Builder(this).create();
		sceneList =  new LinkedList<Action>();
		// Must be loaded before initView, because getIcons and the icon click handler both index
		// into this list.
		iconsList = ApiClient.getSceneIconList(appContext);
		
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_name))
				.setText(R.string.activity_scene);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setVisibility(View.VISIBLE);
		btnFinish.setOnClickListener(this);
		
		rlSceneBelong = (RelativeLayout) findViewById(R.id.rl_scene_belong);
		rlSceneLaunch = (RelativeLayout) findViewById(R.id.rl_add_scene_content);
		
		tv_scene_belong = (TextView) findViewById(R.id.tv_scene_belong);
		et_scene_name = (EditText) findViewById(R.id.et_scene_name);

		rlSceneBelong.setOnClickListener(this);
		rlSceneLaunch.setOnClickListener(this);

		iconGridView = (IconGridView) findViewById(R.id.icon_gridView);

		// The grid gets drawables in iconsList order, so the position reported on click is a
		// direct index back into iconsList.
		iconGridView.init(getIcons(), IconGridView.VIEWPAGE_HEIGHT_2);

		iconGridView
				.setOnIconGridViewItemClick(new IconGridView.OnIconGridViewItemClick() {

					@Override
					public void onItemClick(int iconPos) {
						iconName = iconsList.get(iconPos).getNameEn();
						UIHelper.ToastMessage(TempSceneCreateActivity.this, iconName + "");
					}
				});
		iconGridView.setAdapter();
	}

	/**
	 * Maps each icon's English name to a small button drawable id in list order; for example,
	 * three icons give an array of length 3 whose slot i belongs to iconsList.get(i).
	 */
	private int[] getIcons() {
		int size = iconsList.size();
		int[] iconArray = new int[size];
		for (int i = 0; i < size; i++) {
			Icons icons = iconsList.get(i);
			iconArray[i] = ResourceUtils.getBtnSmallDrawable(icons.getNameEn());
		}
		return iconArray;
	}

	/**
	 * 场景归属区域选择对话框
	 */
	private void selectSceneBelongDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(R.string.scene_belong_label);
		sceneBelongList = (ListView) window.findViewById(R.id.item_list);
		// The activity's handler goes to the adapter, and a non-SCENE_ADD message on it sets
		// district and the label text.
		districtListAdapter = new DistrictListAdapter(this, getSceneBelongData(), handler, R.layout.dialog_scene_belong_item);
		sceneBelongList.setAdapter(districtListAdapter);
		districtListAdapter.notifyDataSetChanged();
		
		sceneBelongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finish only closes the dialog; any chosen district has already been stored by
				// the handler.
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Built when the activity is constructed on the main thread, so the network callback's message
	 * is handled there and can touch views and finish the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before branching, so the loading dialog closes for both message kinds.
			dlg.dismiss();
			super.handleMessage(msg);
			// Saves a pattern named from msg.obj in the chosen district, disabled and not on top,
			// then stamps the returned id on every action; for example, pid 7 gives each action
			// parent_id 7 before saveActions.
			if (msg.what == SCENE_ADD) {
				UIHelper.ToastMessage(TempSceneCreateActivity.this, "添加成功");
				Pattern pattern = new Pattern();
				pattern.setName((String) msg.obj);
				pattern.setEsType(0);
				pattern.setRoomid(district.getId());
				pattern.setImage(iconName);
				pattern.setEnable(false);
				pattern.setTop(false);
				Long pid = DBClient.savePattern(daoSession, pattern);
				List<Action> actions = new ArrayList<Action>();
				for(int i=0; i<sceneList.size(); i++){
					Action action = sceneList.get(i);
					action.setParent_id(pid);
					actions.add(action);
				}
				DBClient.saveActions(daoSession, actions);
				finish();
				// Clears the static item list kept by SceneActionAddActivity, so the next scene
				// starts without the previous selection.
				SceneActionAddActivity.sceneitem.clear();
			}else {
				district = (District) msg.obj;
				tv_scene_belong.setText(district.getName());
			}
		}
	};
	
	// 查找全部区域，供场景归属选择
	private List<District> getSceneBelongData() {
		// Cleared before reloading, so opening the dialog again does not duplicate the districts.
		dataList.clear();
		dataList.addAll(daoSession.getDistrictDao().loadAll());
		return dataList;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			// Trimmed, so a name made only of spaces becomes empty before the check.
			final String scenename = et_scene_name.getText().toString().trim();
			if (StringUtils.isEmpty(scenename)) {
				UIHelper.ToastMessage(this, R.string.msg_scene_name_prompt);
			}else if (district == null) {
				UIHelper.ToastMessage(this, R.string.msg_scene_belong_prompt);
			}else {
				UIHelper.showLoadingDialog(dlg, this, R.string.msg_scene_creating);
				dlg.show();
				
				// The callback acts only on SetScene results and removes itself from the chain in
				// finally, so it handles one result whatever its type or any exception.
				ConnectKit.setICallBack(new ICallBackChain() {
					@Override
					public CMDResult execute(CMDResult result,
							CallBackChainWrapper chain) {
						try {
							if (result.getCmdtype().equals(CMDType.SetScene)) {
								Message msg = new Message();
								// The name travels in the message because the handler uses it as
								// the saved pattern's name.
								msg.obj = scenename;
								msg.what = SCENE_ADD;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							Log.e("", "", e);
						} finally {
							chain.remove(this);
						}
						return null;
					}
				}, new CMDSetScene(daoSession, scenename, iconName, district,sceneList)
						.createCMD());
			}
			break;

		case R.id.rl_scene_belong: // 选择场景分类列表
			selectSceneBelongDialog();
			break;
		case R.id.rl_action: // 添加关联动作
			UIHelper.showSceneActionAdd(this);
			break;
		case R.id.rl_link_action: // 添加关联联动
			UIHelper.showSceneLinkActionAdd(this);
			break;
		case R.id.rl_add_scene_content: // 添加场景内容
			// Request code 1; onActivityResult branches on resultCode alone and ignores the
			// request code.
			startActivityForResult(new Intent(this, SceneActionAddActivity.class), 1);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case Activity.RESULT_OK:
			// For RESULT_OK the extras must be present; the list holds maps with keys deviceid and
			// value.
			List<Map<String, Object>> items = (List<Map<String, Object>>) data.getExtras().getSerializable("sceneitem");
			// A null or empty list leaves the previous sceneList unchanged.
			if(items != null && items.size() > 0){
				sceneList.clear();
				for(Map<String, Object> m: items){
					Action ac = null;
					String deviceid = m.get("deviceid").toString();
					String value = m.get("value").toString();
					// Device id "-1" sets the last argument to 1, any other id to 0; for example,
					// deviceid "12" and value "3" give Action(null, 12, 0, 3, 0L, 0), and
					// non-numeric text throws NumberFormatException.
					if("-1".equals(deviceid)){
						ac = new Action(null, Long.parseLong(deviceid), 0, Integer.parseInt(value), 0L, 1);
					}else{
						ac = new Action(null, Long.parseLong(deviceid), 0, Integer.parseInt(value), 0L, 0);
					}
					sceneList.add(ac);
				}
			}
			break;
		}
		
	}
}
