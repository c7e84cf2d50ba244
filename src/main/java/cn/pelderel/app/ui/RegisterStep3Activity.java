/*
 * Final registration screen: it registers itself with AppManager, ignores the back key, and its
 * button opens MainActivity.
 */
package cn.pelderel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.ui.fragment.MainActivity;

/**
 * 注册完成界面
 */
public class RegisterStep3Activity extends Activity implements View.OnClickListener {

	private Button btnReg;
	private TextView activityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step3);

		AppManager.getAppManager().addActivity(this);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		btnReg = (Button) findViewById(R.id.btn_reg);
		btnReg.setOnClickListener(this);
		activityName = (TextView) this.findViewById(R.id.activity_name);
		activityName.setText(R.string.activity_register);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so the back key
		// does not leave this screen; btnReturn still calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			// This screen is not finished here, so it remains beneath MainActivity.
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			break;
		}
	}

	/** 按键返回上一界面 **/
	public void btnReturn(View v) {
		finish();
	}

}
