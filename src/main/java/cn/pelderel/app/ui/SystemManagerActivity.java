/*
 * A settings screen built from R.xml.preferences and shown inside the app's own setting layout.
 * onCreate binds each preference. The push, sound and update-check boxes mirror AppContext config
 * and write changes back to it. The cache entry shows the combined size of the app's data folder
 * and external cache and clears it after a confirm dialog, while update and about open helper
 * screens. The activity registers with AppManager on create, is finished through it on destroy,
 * and listens to the default shared preferences to refresh the image-quality summary.
 */
package cn.pelderel.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.pelderel.app.AppContext;
import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.common.FileUtils;
import cn.pelderel.app.common.MethodsCompat;
import cn.pelderel.app.common.PollingUtils;
import cn.pelderel.app.common.RecommendService;
import cn.pelderel.app.common.UIHelper;
import cn.pelderel.app.common.UpdateManager;

import java.io.File;

public class SystemManagerActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	SharedPreferences mPreferences;
	CheckBoxPreference recommends, voice, checkup;
	Preference cache, update, about, protocal;
	ListPreference showImageQuality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		addPreferencesFromResource(R.xml.preferences);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mPreferences.registerOnSharedPreferenceChangeListener(this);

		// The preference list moves out of its default parent into setting_content of
		// R.layout.setting, filling it. A background and cache hint of 0 make the list
		// transparent over the layout.
		ListView listView = getListView();
		listView.setBackgroundColor(0);
		listView.setCacheColorHint(0);
		((ViewGroup) listView.getParent()).removeView(listView);
		ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.setting, null);
		((ViewGroup) layout.findViewById(R.id.setting_content))
				.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((TextView)layout.findViewById(R.id.activity_name)).setText(R.string.left_fragment_setting);
		layout.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		setContentView(layout);

		// Final so the click listeners below can reach the config.
		final AppContext ac = (AppContext) getApplication();
		recommends = ((CheckBoxPreference) findPreference("recommends"));
		// The box is set from AppContext config rather than left at its stored preference value,
		// and the summary text is chosen by that same flag.
		recommends.setChecked(ac.isRecommends());
		if (ac.isRecommends()) {
			recommends
					.setSummary("\u5f00\u542f\u63a8\u9001\u529f\u80fd (\u9ed8\u8ba4\u5f00\u542f)");
		} else {
			recommends
					.setSummary("\u5173\u95ed\u63a8\u9001\u529f\u80fd (\u9ed8\u8ba4\u5f00\u542f)");
		}
		recommends
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// By the time a click listener runs, the checkbox already holds its new
						// value, so isChecked is the state the user just chose.
						ac.setConfigisRecommends(recommends.isChecked());

						// A checked box resumes push if it is stopped. Unchecking stops push and the
						// recommend polling service.
						if (recommends.isChecked()) {
							if (JPushInterface
									.isPushStopped(getApplicationContext())) {
								JPushInterface
										.resumePush(getApplicationContext());
							}
							recommends
									.setSummary("\u5f00\u542f\u63a8\u9001\u529f\u80fd(\u9ed8\u8ba4\u5f00\u542f)");
						} else {
							JPushInterface
									.stopPush(getApplicationContext());
							recommends
									.setSummary("\u5173\u95ed\u63a8\u9001\u529f\u80fd(\u9ed8\u8ba4\u5f00\u542f)");

							// Turning push off also stops the recommend polling service,
							// identified by this action string.
							PollingUtils.stopPollingService(
									SystemManagerActivity.this,
									RecommendService.class,
									"cn.pelderel.service.RecommendService.Close");
						}

						return true;
					}
				});

		voice = (CheckBoxPreference) findPreference("voice");
		voice.setChecked(ac.isVoice());
		if (ac.isVoice()) {
			voice.setSummary("\u5df2\u5f00\u542f\u63d0\u793a\u58f0\u97f3");
		} else {
			voice.setSummary("\u5df2\u5173\u95ed\u63d0\u793a\u58f0\u97f3");
		}
		voice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ac.setConfigVoice(voice.isChecked());
				// The sound choice is also handed to PollingUtils so the recommend service uses
				// it.
				PollingUtils.setRecommendSound(SystemManagerActivity.this,
						voice.isChecked());
				if (voice.isChecked()) {
					voice.setSummary("\u5df2\u5f00\u542f\u63d0\u793a\u58f0\u97f3");
				} else {
					voice.setSummary("\u5df2\u5173\u95ed\u63d0\u793a\u58f0\u97f3");
				}
				return true;
			}
		});

		showImageQuality = ((ListPreference) findPreference("image_quality"));
		// getEntry gives the label of the current value; onSharedPreferenceChanged refreshes it
		// when the choice changes.
		showImageQuality.setSummary(showImageQuality.getEntry());

		checkup = (CheckBoxPreference) findPreference("checkup");
		checkup.setChecked(ac.isCheckUp());
		checkup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ac.setConfigCheckUp(checkup.isChecked());
				return true;
			}
		});

		long size = 0;
		String cacheSize = "0KB";
		// The parent of the files folder is the app's data folder, so the size counts every
		// subfolder in it, not only files.
		File filesDir = getFilesDir().getParentFile();
		size += FileUtils.getDirSize(filesDir);
		// External cache is added only when isMethodsCompat(FROYO) holds; otherwise the size
		// covers the data folder alone.
		if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat.getExternalCacheDir(this);
			size += FileUtils.getDirSize(externalCacheDir);
		}
		// A zero total keeps the literal "0KB" instead of going through formatFileSize.
		if (size > 0) {
			cacheSize = FileUtils.formatFileSize(size);
		}
		cache = findPreference("cache");
		cache.setSummary(cacheSize);
		cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(SystemManagerActivity.this)
						.setTitle(R.string.app_prompt)
						.setMessage(R.string.main_menu_cache_clear_confirm)
						.setPositiveButton(R.string.app_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										UIHelper.clearAppCache(SystemManagerActivity.this);
										// The summary is reset to "0KB" directly instead of
										// measuring the folders again.
										cache.setSummary("0KB");
									}
								})
						.setNegativeButton(R.string.app_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
				return true;
			}
		});

		update = findPreference("update");
		update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UpdateManager.getUpdateManager().checkAppUpdate(
						SystemManagerActivity.this, true);
				return true;
			}
		});

		protocal = findPreference("protocal");
		protocal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				return true;
			}
		});

		about = findPreference("about");
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UIHelper.showAbout(SystemManagerActivity.this);
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager's tracking, the counterpart of addActivity in
		// onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the image-quality key changes a summary; the checkbox summaries are updated in
		// their click listeners instead.
		if (key.equals("image_quality")) {
			showImageQuality.setSummary(showImageQuality.getEntry());
		}

	}

	public void btnReturn(View v) {
		this.finish();
	}
}
