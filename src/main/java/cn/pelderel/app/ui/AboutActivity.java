/*
 * Shows the about screen, with its title and the app's version name read from the package manager
 * and prefixed with "V".
 */
package cn.pelderel.app.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pelderel.app.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_name)).setText(R.string.about_title);
		try {
			// The version name is read at runtime from the installed package, so the build setting
			// is the only source of the number.
			String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_app_version)).setText("V" + v);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version TextView keeps whatever text the layout
			// gave it.
			Log.e("AboutActivity", "versionName", e);
		}
	}
}
