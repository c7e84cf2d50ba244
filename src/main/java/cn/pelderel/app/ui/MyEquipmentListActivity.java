package cn.pelderel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备：列出家里在app中显示的设备
 */
public class MyEquipmentListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_equipment_list);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);

		List<Device> deviceList = DBClient.getDeviceList(AppContext.getDaoSession(this));
		List<String> names = new ArrayList<String>();
		for (Device device : deviceList) {
			names.add(device.getName());
		}
		((TextView) findViewById(R.id.activity_name)).setText(String.format(getString(R.string.account_item_equip), names.size()));
		((ListView) findViewById(R.id.item_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
