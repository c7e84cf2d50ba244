/*
 * Lists every device returned by DBClient.getDeviceList. The title is the account_item_equip
 * format string filled with the number of devices.
 */
package cn.pelderel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderel.app.AppContext;
import cn.pelderel.app.R;
import cn.pelderel.app.adapter.EquipmentListAdapter;
import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Device;

import java.util.List;

/**
 * 我的设备：列出家里在app中显示的设备
 */
public class MyEquipmentListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_list);
		// One query supplies both the title count and the adapter rows, so the two always match.
		List<Device> deviceList = DBClient.getDeviceList(AppContext.getDaoSession(this));
		((TextView) findViewById(R.id.activity_name)).setText(String.format(getString(R.string.account_item_equip), deviceList.size()));
		((ListView) findViewById(R.id.item_list)).setAdapter(new EquipmentListAdapter(this, new Handler(),
				deviceList, R.layout.dialog_equip_list_item2));
	}
}
