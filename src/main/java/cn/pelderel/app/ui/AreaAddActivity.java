/*
 * Creates a new room under a chosen parent district: the user picks the parent from districts
 * DBClient returns for argument 2, enters a name and picks an icon. Finish takes the next DISTRICT
 * id and sends setRoomAttri through ConnectKit. The callback inserts the District locally only
 * when the result is OK, then posts success, which toasts and closes the screen, or failure. The
 * handler is also passed to the list adapter in the parent dialog, and a District posted with
 * DISTRICT_RESULT becomes the chosen parent. initData must run before initView, because initView
 * reads district.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.Icons;
import cn.pelderel.app.common.ResourceUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.widget.IconGridView;

import java.util.ArrayList;
import java.util.List;

public class AreaAddActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btnBack;
	private Button btnFinish;
	private TextView tvAreaBelong;
	private RelativeLayout rlAreaBelong;
	private EditText etareaName;
	private IconGridView iconGridView;
	private DistrictListAdapter areaBelongListAdapter;
	private ListView areaBelongListView;
	private List<District> dataList = new ArrayList<District>();
	private static final int DISTRICT_RESULT = 0;
	private static final int ROOM_ADD_SUCCESS = 1;
	private static final int ROOM_ADD_FAILURE = 2;

	private DaoSession daoSession;
	private AppContext appContext;

	/**
	 * Chosen parent: defaults to the first loaded district, is replaced by DISTRICT_RESULT
	 * messages, and supplies floorid at finish.
	 */
	private District district;
	private List<Icons> iconsList = null;
	/**
	 * Null until an icon is tapped; passed to the command and stored in the new District as it is.
	 */
	private String iconName;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISTRICT_RESULT:
				// Only the field changes here; the label is refreshed when the dialog is
				// dismissed.
				district = (District) msg.obj;
				break;
			case ROOM_ADD_SUCCESS:
				UIHelper.ToastMessage(AreaAddActivity.this,
						R.string.msg_room_add_success);
				finish();
				break;
			case ROOM_ADD_FAILURE:
				UIHelper.ToastMessage(AreaAddActivity.this,
						R.string.msg_room_add_failure);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_area_create);
		daoSession = AppContext.getDaoSession(this);
		appContext = (AppContext) this.getApplicationContext();
		// Must be loaded before initView, since getIcons and the icon click listener both index
		// into this list.
		iconsList = ApiClient.getAreaIconList(appContext);
		initData();
		initView();
	}

	private void initData() {
		dataList = DBClient.getDistrictList(daoSession, 2);
		// Requires at least one district: get(0) on an empty list throws
		// IndexOutOfBoundsException.
		district = dataList.get(0);
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_name))
				.setText(R.string.activity_create_area);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setVisibility(View.VISIBLE);
		btnFinish.setOnClickListener(this);

		rlAreaBelong = (RelativeLayout) findViewById(R.id.rl_area_belong);
		rlAreaBelong.setOnClickListener(this);
		tvAreaBelong = (TextView) findViewById(R.id.tv_area_belong);
		tvAreaBelong.setText(district.getName());

		etareaName = (EditText) findViewById(R.id.add_area_name);

		iconGridView = (IconGridView) findViewById(R.id.icon_gridView);
		// Drawables are built in iconsList order, so a grid position maps straight back to an
		// iconsList entry.
		iconGridView.init(getIcons(), IconGridView.VIEWPAGE_HEIGHT_3);
		iconGridView
				.setOnIconGridViewItemClick(new IconGridView.OnIconGridViewItemClick() {

					@Override
					public void onItemClick(int iconPos) {
						// Example: tapping position 2 stores iconsList.get(2).getNameEn().
						iconName = iconsList.get(iconPos).getNameEn();
						UIHelper.ToastMessage(AreaAddActivity.this, iconName
								+ "");
					}
				});
		iconGridView.setAdapter();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 跳转到选择区域对话框
		case R.id.rl_area_belong:
			selectAreaBelongDialog();
			break;
		// 完成配置
		case R.id.btn_finish:
			// 新建的区域ID
			long roomid = DBClient.getNextId(daoSession, "DISTRICT");
			long floorid = district.getId();
			// The name is trimmed first, so a name of only spaces reaches the emptiness check as
			// an empty string.
			String name = etareaName.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				UIHelper.ToastMessage(this, R.string.area_name_prompt);
				break;
			}
			_addRoom(roomid, floorid, name);
			break;
		}
	}

	private void _addRoom(final long roomid, final long floorid,
			final String name) {
		ICallBackChain iCallBack = new ICallBackChain() {

			@Override
			public CMDResult execute(CMDResult result,
					CallBackChainWrapper chain) {
				try {
					// The local row is written only after the gateway answers OK, so a failed
					// request leaves the database unchanged.
					if (result.getResult().equals(OperaterType.Result.OK)) {
						District dis = new District(roomid, name,
								3, floorid, 0,
								iconName, false);
						daoSession.getDistrictDao().insert(dis);
					}
					Message msg = new Message();
					// 网关未确认(OK)时提示失败
					msg.what = result.getResult().equals(OperaterType.Result.OK) ? ROOM_ADD_SUCCESS : ROOM_ADD_FAILURE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// An exception, such as a null result, is reported as a failed add.
					handler.sendEmptyMessage(ROOM_ADD_FAILURE);
					Log.e("", "", e);
				} finally {
					// Removes this callback from the chain after it has handled a response, on
					// every path.
					chain.remove(this);
				}
				return null;
			}
		};
		// iconName may still be null here if no icon was tapped.
		ConnectKit.setICallBack(iCallBack,
				CMDCreatorKit.setRoomAttri(roomid, floorid, name, iconName));
	}

	private int[] getIcons() {
		int len = iconsList.size();
		int[] iconArray = new int[len];
		for (int i = 0; i < len; i++) {
			Icons icons = iconsList.get(i);
			// Maps each icon's English name to a small area drawable resource id.
			iconArray[i] = ResourceUtils.getBtnSmallAreaDrawable(icons
					.getNameEn());
		}
		return iconArray;
	}

	// 选择归属区域对话框
	private void selectAreaBelongDialog() {
		// The dialog is shown first, so its window already exists and setContentView then replaces
		// the default alert layout.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		TextView tvDialogTitle = (TextView) window
				.findViewById(R.id.tv_dialog_title);
		tvDialogTitle.setText(R.string.area_belong_label);
		areaBelongListView = (ListView) window.findViewById(R.id.item_list);
		// The adapter is given the handler, which is how a chosen parent gets back as
		// DISTRICT_RESULT.
		areaBelongListAdapter = new DistrictListAdapter(this, dataList,
				handler, R.layout.dialog_scene_belong_item);
		areaBelongListView.setAdapter(areaBelongListAdapter);
		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// Refreshing on dismiss covers every way of closing the dialog, including the finish
		// button and the back key.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				tvAreaBelong.setText(district.getName());
			}
		});
	}
}
