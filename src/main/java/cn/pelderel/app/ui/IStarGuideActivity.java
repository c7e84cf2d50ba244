/*
 * Guide screen for adding a device: it sets the back button and title, and its one add button
 * opens the equipment screen through UIHelper.showLeftEquipOnline.
 */
package cn.pelderel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.common.UIHelper;

public class IStarGuideActivity extends BaseActivity implements OnClickListener {

	private Button btnAddEquip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_istar_guide);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		TextView tvActivityName = (TextView) findViewById(R.id.activity_name);
		tvActivityName.setText(R.string.activity_add_istar);

		btnAddEquip = (Button) findViewById(R.id.btn_add_equip);
		btnAddEquip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_add_equip is registered with this listener, so no other id reaches this switch.
		switch (v.getId()) {
		case R.id.btn_add_equip:
			UIHelper.showLeftEquipOnline(this);
			break;
		}
	}
}
