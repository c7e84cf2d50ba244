/*
 * Builds a scene's action list, made of maps that hold a name, a deviceid and a value, and returns
 * it to the caller. The rows live in the static list sceneitem, which SceneLinkActionAddActivity
 * also fills through addSceneItem. The add button opens a device-picking dialog. The dialog's
 * adapter reports the chosen device to the handler, and the dialog's finish button appends it. The
 * finish button returns a copy of the list in the "sceneitem" extra.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.SceneAddActionListAdapter;
import cn.pelderel.app.adapter.SceneDialogAddActionListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.dao.DaoSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 添加场景动作：从设备列表中选择设备及其动作值，返回 sceneitem（deviceid,value）列表
 */
public class SceneActionAddActivity extends BaseActivity implements View.OnClickListener {

	// 已选择的场景动作，创建场景成功后由 TempSceneCreateActivity 清空
	public static LinkedList<Map<String, Object>> sceneitem = new LinkedList<Map<String, Object>>();

	/**
	 * This adapter wraps the static sceneitem list itself, so calling notifyDataSetChanged after
	 * an append is enough to show the new row.
	 */
	private SceneAddActionListAdapter actionListAdapter;
	private DaoSession daoSession;
	// 对话框中当前选中的设备
	private Device device;

	/**
	 * Receives DEVICE_RESULT messages from SceneDialogAddActionListAdapter. Only the last device
	 * chosen before the dialog closes is kept.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SceneDialogAddActionListAdapter.DEVICE_RESULT) {
				device = (Device) msg.obj;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_action_add);
		daoSession = AppContext.getDaoSession(this);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.scene_action_add);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		actionListAdapter = new SceneAddActionListAdapter(this, sceneitem, R.layout.scene_action_list_item);
		((ListView) findViewById(R.id.item_list)).setAdapter(actionListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Going back sets no result, but anything already added stays in the static list.
			finish();
			break;
		case R.id.btn_add:
			selectDeviceDialog();
			break;
		case R.id.btn_finish:
			Intent intent = new Intent();
			// The extra gets a new ArrayList, so later changes to sceneitem do not alter the list
			// that was handed back.
			intent.putExtra("sceneitem", (Serializable) new ArrayList<Map<String, Object>>(sceneitem));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	// 设备选择对话框，完成时把选中设备及其值加入动作列表
	private void selectDeviceDialog() {
		// Clearing the field first stops a device picked in an earlier dialog from being added
		// when nothing was picked this time.
		device = null;
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the custom layout is what
		// appears.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_common_list);
		((TextView) window.findViewById(R.id.tv_dialog_title)).setText(R.string.scene_action_add);
		((ListView) window.findViewById(R.id.item_list)).setAdapter(new SceneDialogAddActionListAdapter(this,
				handler, DBClient.getDeviceList(daoSession), R.layout.dialog_scene_action_item));
		Button btnFinish = (Button) window.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the dialog closes with no device picked, nothing is added.
				if (device != null) {
					addSceneItem(device.getName(), device.getId(), device.getValue());
					actionListAdapter.notifyDataSetChanged();
				}
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Nothing here checks for duplicates. Adding the same device twice produces two entries.
	 */
	static void addSceneItem(String name, Long deviceid, Integer value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("deviceid", deviceid);
		// A null value is stored as 0, so every map has an Integer under "value".
		map.put("value", value == null ? 0 : value);
		sceneitem.add(map);
	}
}
