/*
 * Lets the user link devices into a scene by tapping rows. Each tap adds the row's device through
 * SceneActionAddActivity.addSceneItem, so the entry goes into the same static sceneitem list used
 * by that screen. The finish button returns a copy of the whole list, including entries added on
 * other screens. The back button closes the screen without setting a result.
 */
package cn.pelderel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.SceneAddLinkActionListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加关联联动：点击设备把它（连同行内开关/亮度的值）加入场景动作，完成时返回全部 sceneitem
 */
public class SceneLinkActionAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The list is indexed by the clicked row position, so it must stay in the same order as the
	 * adapter's data.
	 */
	private List<Device> devices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_link_action_add);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.scene_link_action_add);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		devices = DBClient.getDeviceList(AppContext.getDaoSession(this));
		ListView listView = (ListView) findViewById(R.id.item_list);
		listView.setAdapter(new SceneAddLinkActionListAdapter(this, devices, R.layout.scene_link_action_item));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View ivLink = view.findViewById(R.id.iv_link_icon);
				// The row's link icon being selected marks that row as already added, so a second
				// tap adds nothing.
				if (ivLink.isSelected())
					return;
				ivLink.setSelected(true);
				Device device = devices.get(position);
				// A checked switch gives the value 1 and an unchecked one gives 0.
				int value = ((CheckBox) view.findViewById(R.id.cb_switch)).isChecked() ? 1 : 0;
				// For devices of type 2, the seek bar's progress replaces the switch value. For
				// example, progress 60 is stored as 60.
				if (device.getType() == 2)
					value = ((SeekBar) view.findViewById(R.id.sb_change_light)).getProgress();
				SceneActionAddActivity.addSceneItem(device.getName(), device.getId(), value);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_finish) {
			Intent intent = new Intent();
			intent.putExtra("sceneitem", (Serializable) new ArrayList<Map<String, Object>>(SceneActionAddActivity.sceneitem));
			setResult(RESULT_OK, intent);
		}
		// Both buttons close the screen. Only finish sets RESULT_OK first.
		finish();
	}
}
