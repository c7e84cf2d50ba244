/*
 * Lets the user name a new device, pick the district it belongs to and send an add-device command
 * to the box. onCreate finds the EquipType row matching the passed device's type, and its name
 * prefills the name field. The district dialog lists districts with RoomType "3"; handler is given
 * to DistrictListAdapter, and any message whose arg1 is neither add code is read as a District in
 * msg.obj. Finish calls _addDevice, which assigns the next DEVICE id, registers a callback with
 * ConnectKit alongside the command, and on an OK AddDevice reply inserts the device locally and
 * returns it through setResult.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.DistrictListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.api.protocol.core.generator.CMDAddDevice;
import cn.pelderel.app.api.protocol.core.handler.chain.CallBackChainWrapper;
import cn.pelderel.app.api.protocol.core.handler.chain.ICallBackChain;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.EquipType;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.DistrictDao;
import cn.pelderel.app.dao.EquipTypeDao;
import cn.pelderel.app.widget.IconGridView;

import java.util.ArrayList;
import java.util.List;

public class EquipmentAddActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Carried in Message.arg1, not what; any other arg1 is treated as a district pick.
	 */
	private static final int DEVICE_ADD_OK = 1;
	private static final int DEVICE_ADD_ERROR = 2;
	private Device device;
	private EquipType equipType;
	private Button btnFinish;
	private IconGridView iconGridView;
	private RelativeLayout rlAreaBelong;
	private EditText equipmentName;
	private TextView tvAreaBelong;
	private ListView areaBelongList;
	private DistrictListAdapter areaBelongListAdapter;
	private List<District> dataList = new ArrayList<District>();
	/**
	 * Stays null until a district is picked and is passed as is to CMDAddDevice.
	 */
	private District district;
	private AlertDialog dlg = null;
	private DaoSession daoSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_add);
		daoSession = AppContext.getDaoSession(this);
		device = (Device) getIntent().getSerializableExtra("device");
		EquipTypeDao eydao = daoSession.getEquipTypeDao();
		// unique() expects at most one matching row; initView uses equipType's name directly, so
		// the device's type must have a row.
		equipType = eydao.queryBuilder()
				.where(EquipTypeDao.Properties.Type.eq(device.getType()))
				.unique();
		initView();
	}

	private void initView() {
		dlg = new AlertDialog.Builder(this).create();
		((TextView) findViewById(R.id.activity_name))
				.setText(R.string.area_add_equipment);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setVisibility(View.VISIBLE);
		btnFinish.setOnClickListener(this);

		equipmentName = (EditText) findViewById(R.id.id_add_equipment_name);
		equipmentName.setText(equipType.getName());
		// Places the cursor after the prefilled name.
		equipmentName.setSelection(equipType.getName().length());

		rlAreaBelong = (RelativeLayout) findViewById(R.id.rl_area_equipment_belong);
		rlAreaBelong.setOnClickListener(this);
		tvAreaBelong = (TextView) findViewById(R.id.tv_area_belong);

		iconGridView = (IconGridView) findViewById(R.id.icon_gridView);
		iconGridView.init(getIcons(), IconGridView.VIEWPAGE_HEIGHT_3);
		iconGridView
				.setOnIconGridViewItemClick(new IconGridView.OnIconGridViewItemClick() {
					@Override
					public void onItemClick(int iconPos) {
						UIHelper.ToastMessage(EquipmentAddActivity.this,
								iconPos + "");
					}
				});
		iconGridView.setAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_area_equipment_belong:
			selectAreaBelongDialog();
			break;
		case R.id.btn_finish:
			// handler dismisses this dialog when the callback reports an AddDevice result.
			dlg.show();
			UIHelper.showLoadingDialog(dlg, EquipmentAddActivity.this,
					R.string.msg_device_ading);
			_addDevice(equipmentName.getText().toString(), device);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dlg.dismiss();
			super.handleMessage(msg);
			if (msg.arg1 == DEVICE_ADD_OK) {
				Intent it = new Intent();
				it.putExtra("device", device);
				setResult(RESULT_OK, it);
				UIHelper.ToastMessage(EquipmentAddActivity.this, "设备添加成功");
				finish();
			} else if (msg.arg1 == DEVICE_ADD_ERROR) {
				UIHelper.ToastMessage(EquipmentAddActivity.this, "设备添加失败");
			} else {
				// Any message other than the two add results is taken as a district pick from the
				// adapter, so msg.obj must be a District.
				district = (District) msg.obj;
			}
		};
	};

	/**
	 * Changes dv in place; it is the same object as the device field, so the device handed back by
	 * setResult carries the new name and id. The id is taken from DBClient before the reply, but
	 * the row is inserted only on OK.
	 */
	public void _addDevice(String name, Device dv) {
		final Device _dv = dv;
		_dv.setName(name);
		_dv.setId(DBClient.getNextId(daoSession, "DEVICE"));
		ConnectKit.setICallBack(new ICallBackChain() {

			@Override
			public CMDResult execute(CMDResult result,
					CallBackChainWrapper chain) {
				try {
					// Replies of other types are not handled here and are passed on in the finally
					// block.
					if (result.getCmdtype().equals(CMDType.AddDevice)) {
						Message msg = new Message();
						if (result.getResult().equals(
								OperaterType.Result.OK)) {
							msg.arg1 = DEVICE_ADD_OK;
							// Runs on whatever thread invokes the callback; the UI is touched only
							// through handler.
							daoSession.getDeviceDao().insert(_dv);
						} else {
							msg.arg1 = DEVICE_ADD_ERROR;
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.e("", "", e);
				} finally {
					// Removed only with the AddDevice reply, so it fires at most once; a result of
					// another type that comes first goes on to the next callback.
					if (CMDType.AddDevice.equals(result.getCmdtype())) chain.remove(this);
					else chain.execute(result, chain);
				}
				// Returning null leaves any further handling to chain.execute in the finally
				// block.
				return null;
			}
		}, new CMDAddDevice(this, equipType, _dv, district).createCMD());
	}

	private int[] getIcons() {
		return new int[] { R.drawable.btn_small_entertainment,
				R.drawable.btn_small_afternoon_tea,
				R.drawable.btn_small_area_car_garage,
				R.drawable.btn_small_area_bar,
				R.drawable.btn_small_area_dinning_room,
				R.drawable.btn_small_area_basement,
				R.drawable.btn_small_area_hallway,
				R.drawable.btn_small_area_guest_room,
				R.drawable.btn_small_area_kitchen,
				R.drawable.btn_small_area_maid_room,
				R.drawable.btn_small_area_reading_room,
				R.drawable.btn_small_area_roof };
	}
	
	/**
	 * The window's content is set after show(), once the dialog window exists, and then filled
	 * from the DISTRICT table.
	 */
	private void selectAreaBelongDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		((TextView) window.findViewById(R.id.tv_dialog_title))
				.setText(R.string.area_equipment_belong_label);
		areaBelongList = (ListView) window.findViewById(R.id.item_list);
		areaBelongListAdapter = new DistrictListAdapter(this,
				getSceneBelongData(), handler, R.layout.dialog_scene_belong_item);
		areaBelongList.setAdapter(areaBelongListAdapter);
		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// Reads district, which handler may have set while the dialog was open; the label keeps
		// its old text if nothing was picked.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (district != null) {
					tvAreaBelong.setText(district.getName());
				}
			}
		});
	}
	
	private List<District> getSceneBelongData() {
		DistrictDao districtDao = daoSession.getDistrictDao();
		// RoomType is compared as the string "3". The result also replaces the dataList field.
		dataList = districtDao.queryBuilder()
				.where(DistrictDao.Properties.RoomType.eq(String.valueOf(3)))
				.list();
		return dataList;
	}

}
