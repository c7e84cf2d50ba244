/*
 * Lists the devices of one district, which another screen passes in as the Serializable extra
 * "district". The district's name becomes the title, and its id selects the rows from
 * DBClient.getRoomDeviceList.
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
import cn.pelderel.app.bean.District;

/**
 * 区域设备列表：显示所选房间（intent extra "district"）下的全部设备
 */
public class AreaEquipmentListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_list);
		// The extra is required, because the name and id are read without a null check.
		District district = (District) getIntent().getSerializableExtra("district");
		((TextView) findViewById(R.id.activity_name)).setText(district.getName());
		((ListView) findViewById(R.id.item_list)).setAdapter(new EquipmentListAdapter(this, new Handler(),
				DBClient.getRoomDeviceList(AppContext.getDaoSession(this), district.getId()),
				R.layout.dialog_equip_list_item2));
	}
}
