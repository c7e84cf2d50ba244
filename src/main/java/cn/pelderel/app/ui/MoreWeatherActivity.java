/*
 * Shows the more-weather screen from its layout, makes the back button visible and sets the
 * activity_name text from a string resource.
 */
package cn.pelderel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelderel.app.R;

public class MoreWeatherActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_weather);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.activity_more_weather);
	}
}
