package cn.pelderel.app;

import static cn.pelderel.app.StandIns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.pelderel.app.bean.AlarmMessage;
import cn.pelderel.app.service.PelderelService;
import cn.pelderel.app.ui.AboutActivity;
import cn.pelderel.app.ui.AlarmListActivity;
import cn.pelderel.app.ui.MoreWeatherActivity;
import cn.pelderel.app.ui.SettingActivity;
import cn.pelderel.app.ui.SystemManagerActivity;
import cn.pelderel.app.ui.ThemeLibraryActivity;
import cn.pelderel.app.ui.fragment.FragmentTabActivity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;
import cn.pelderel.app.xmlutil.RootXmlParser;
import cn.pelderel.stubs.account.AccountServer;
import cn.pelderel.stubs.gateway.GatewayBox;

/**
 * Settings, system settings, About, alarm list, themes and more weather against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private GatewayBox box;
	private AccountServer account;
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		account = AccountServer.start();
		// Update 1, "1.0" matches the version the screens show as current, so the first update
		// check finds nothing newer.
		account.setUpdate(1, "1.0");
		app = (AppContext) RuntimeEnvironment.getApplication();
		box = StandIns.box(app);
		RootXmlParser.parseRoot(box.rootDocument(), app);
		app.connect();
	}

	@After
	public void tearDown() {
		app.disConnect();
	}

	@Test
	public void messageSwitchesPersistAndTheServiceFollowsThem() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is recorded, so an empty list shows no sound was
		// played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_father).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_child).getVisibility());
		int[] rows = { R.id.rl_real_message, R.id.rl_offline_message, R.id.rl_message_bell, R.id.rl_message_vibration };
		int[] icons = { R.id.iv_message_real, R.id.iv_message_offline, R.id.iv_message_bell, R.id.iv_message_vibration };
		// Each switch starts on and turns off with one click.
		for (int i = 0; i < rows.length; i++) {
			assertTrue(setting.findViewById(icons[i]).isSelected());
			setting.findViewById(rows[i]).performClick();
			assertFalse(setting.findViewById(icons[i]).isSelected());
		}
		// The four rows drive the four AppContext flags.
		assertFalse(app.isRealMessage() || app.isOfflineMessage() || app.isAppSound() || app.isVibrate());
		// A new screen reads the stored values, so all icons stay off.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int icon : icons) {
			assertFalse(again.findViewById(icon).isSelected());
		}

		// 铃声、振动都关：布防的人体感应(14)报警时服务只更新数据库
		app.disConnect();
		// The app link is closed, and the service created here must reach the box itself, as the
		// GetRootConfig command shows.
		Robolectric.buildService(PelderelService.class).create();
		assertNotNull(box.awaitCommand("GetRootConfig", 5000));
		box.pushDeviceValue(14, 3, 1);
		// The session cache is cleared on each poll so load reads the stored row rather than a
		// cached entity.
		await("alarm", () -> {
			AppContext.getDaoSession(app).clear();
			return Integer.valueOf(3).equals(AppContext.getDaoSession(app).getDeviceDao().load(14L).getValue());
		});
		assertTrue(players.isEmpty());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void updateCheckOffersTheDownloadOfANewerVersionOnly() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前版本：V1.0", text(setting, R.id.tv_current_version));
		setting.findViewById(R.id.btn_layout_update).performClick();
		// With update 1 published, the check reports the latest version; await is needed because
		// the answer comes from the account server.
		await("up to date", () -> ShadowToast.showedToast(setting.getString(R.string.update_latest)));

		account.setUpdate(2, "2.0");
		setting.findViewById(R.id.btn_layout_update).performClick();
		// A progress dialog shows first, so waiting until the latest dialog is no longer a
		// ProgressDialog finds the offer.
		await("offer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setting.getString(R.string.update_new_version, "2.0"), shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting the offer starts a VIEW intent on the download address for version 2.0.
		Intent download = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.app-server.example:8090/pelderel/download/pelderel-2.0.apk", download.getDataString());
	}

	@Test
	public void aboutOpensFromSettingsAndFromTheSideMenuHead() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_layout_about).performClick();
		Intent about = started(AboutActivity.class);
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("V1.0", text(screen, R.id.tv_app_version));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.headImageView).performClick();
		assertNotNull(started(AboutActivity.class));
	}

	@Test
	public void systemSettingsSwitchPushSoundQualityAndClearTheCache() throws Exception {
		// Push is resumed first so the test starts from a running state, whatever earlier tests
		// left.
		JPushInterface.resumePush(app);
		// A 4096-byte file makes the cache summary nonzero.
		File cached = new File(app.getCacheDir(), "cached.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[4096]);
		out.close();
		// Selection 5 opens the more tab.
		FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class,
				new Intent(app, FragmentTabActivity.class).putExtra("selection", 5)).setup().get();
		tabs.findViewById(R.id.tv_more_system).performClick();
		SystemManagerActivity system = Robolectric.buildActivity(SystemManagerActivity.class,
				started(SystemManagerActivity.class)).setup().get();

		CheckBoxPreference push = (CheckBoxPreference) system.findPreference("recommends");
		// Turning push off stops JPush and clears the app flag; turning it on resumes push, and
		// the summary starts with 开启.
		click(system, "recommends");
		assertFalse(push.isChecked());
		assertTrue(JPushInterface.isPushStopped(app));
		assertFalse(app.isRecommends());
		click(system, "recommends");
		assertFalse(JPushInterface.isPushStopped(app));
		assertTrue(push.getSummary().toString().startsWith("开启"));
		// Off, then push resumed outside the screen, then on again: the summary still reads 开启.
		click(system, "recommends");
		JPushInterface.resumePush(app);
		click(system, "recommends");
		assertTrue(push.getSummary().toString().startsWith("开启"));

		click(system, "voice");
		assertFalse(app.isVoice());

		ListPreference quality = (ListPreference) system.findPreference("image_quality");
		click(system, "image_quality");
		// The first list entry sets the value high and the summary High.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("high", quality.getValue());
		assertEquals("High", quality.getSummary().toString());

		CharSequence size = system.findPreference("cache").getSummary();
		// The summary is a size in KB and must not be 0KB while the file exists.
		assertTrue(size.toString(), size.toString().endsWith("KB") && !"0KB".equals(size.toString()));
		click(system, "cache");
		// Confirming deletes the file, and the summary drops to 0KB.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(cached.exists());
		assertEquals("0KB", system.findPreference("cache").getSummary().toString());

		// Settings › Clear cache asks the same
		assertTrue(cached.createNewFile());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_layout_clear_cache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(cached.exists());
	}

	@Test
	public void alarmListLoadsTheWarningsAndItsCameraButtonOpensTheMonitorTab() throws Exception {
		// A value pushed for device 15 shows as one warning with id 15.
		box.pushDeviceValue(15, 3, 1);
		AlarmListActivity alarms = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) alarms.findViewById(R.id.alarm_list)).getRefreshableView();
		await("warnings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		AlarmMessage alarm = (AlarmMessage) list.getAdapter().getItem(0);
		assertEquals(Long.valueOf(15), alarm.getId());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(box.name("device", 15), text(row, R.id.tv_alarm_name));
		// The area line joins the box's names for floor 3 and room 6.
		assertEquals("楼层:" + box.name("floor", 3) + "  区域:" + box.name("room", 6), text(row, R.id.tv_alarm_area));

		alarms.findViewById(R.id.btn_show_camera).performClick();
		// The camera button opens the tab screen at selection 1.
		assertEquals(1, started(FragmentTabActivity.class).getIntExtra("selection", -1));
	}

	@Test
	public void anAlarmOfAnUnknownDeviceFailsTheLoadAndEndsTheRefresh() throws Exception {
		// A warning for device 99, which the loaded data does not know, must fail the load, and
		// the pull refresh must still end.
		box.addWarning(99, 6, 3);
		AlarmListActivity alarms = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		await("failure", () -> ShadowToast.showedToast(alarms.getString(R.string.msg_warn_load_fail)));
		assertFalse(((PullToRefreshListView) alarms.findViewById(R.id.alarm_list)).isPullRefreshing());
	}

	@Test
	public void aChosenThemeIsSavedAndEveryScreenOpensWithItsBackground() throws Exception {
		ThemeLibraryActivity themes = Robolectric.buildActivity(ThemeLibraryActivity.class).setup().get();
		GridView grid = (GridView) themes.findViewById(R.id.theme_gridview);
		// Choosing the third theme saves theme_wheat as pelderel_theme.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertTrue(ShadowToast.showedToast(themes.getString(R.string.theme_change_success)));
		assertEquals(R.style.theme_wheat, AppConfig.getSharedPreferences(app).getInt("pelderel_theme", 0));
		grid = (GridView) themes.findViewById(R.id.theme_gridview);
		View using = grid.getAdapter().getView(2, null, grid);
		assertEquals(View.VISIBLE, using.findViewById(R.id.iv_using_bar).getVisibility());
		// Reusing the in-use row as the convertView for position 0 shows the adapter hides the bar
		// again on a recycled view.
		assertEquals(View.GONE, grid.getAdapter().getView(0, using, grid).findViewById(R.id.iv_using_bar).getVisibility());
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// A screen opened afterwards takes its window background from the saved theme.
		assertEquals(R.drawable.theme_bg_wheat, shadowOf(background(about)).getCreatedFromResId());
	}

	@Test
	public void aCustomBackgroundIsCroppedToTheScreenSavedAndShown() throws Exception {
		ThemeLibraryActivity themes = Robolectric.buildActivity(ThemeLibraryActivity.class).setup().get();
		themes.findViewById(R.id.btn_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_operate_photo).performClick();
		Intent crop = shadowOf(themes).getNextStartedActivityForResult().intent;
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// The crop asks for the full screen width and the screen height minus 48 pixels.
		int height = app.getResources().getDisplayMetrics().heightPixels - 48;
		assertEquals(width, crop.getIntExtra("outputX", 0));
		assertEquals(height, crop.getIntExtra("outputY", 0));

		// 相册裁剪好的图片写到约定的uri
		Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// Writes a JPEG of exactly the requested size to the output path, then hands the result
		// back as the crop screen's.
		new File(output.getPath()).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(themes).receiveResult(crop, Activity.RESULT_OK, new Intent());

		assertTrue(new File(app.getFilesDir(), "custom_bg.png").exists());
		// The image is saved as custom_bg.png, and theme index -1 marks a custom background used
		// by later screens.
		assertEquals(-1, AppConfig.getSharedPreferences(app).getInt("pelderel_theme_index", 0));
		assertEquals(height, ((BitmapDrawable) background(themes)).getBitmap().getHeight());
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(width, ((BitmapDrawable) background(about)).getBitmap().getWidth());
	}

	@Test
	public void moreWeatherOpensFromTheMoreTab() throws Exception {
		FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class,
				new Intent(app, FragmentTabActivity.class).putExtra("selection", 5)).setup().get();
		tabs.findViewById(R.id.tv_more_weather).performClick();
		Activity weather = Robolectric.buildActivity(MoreWeatherActivity.class,
				started(MoreWeatherActivity.class)).setup().get();
		// The weather screen's title row shows its own activity name.
		assertEquals(weather.getString(R.string.activity_more_weather), text(weather, R.id.activity_name));
	}

	// ---- helpers ----

	/** 点击设置列表中的一项 */
	private static void click(PreferenceActivity screen, String key) {
		// Finds the row whose item is the preference itself, by identity, then clicks it and
		// idles; fails if the key is not listed.
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no preference " + key);
	}

	private static Drawable background(Activity activity) {
		// The decor view's background is where the theme or custom image is checked.
		return activity.getWindow().getDecorView().getBackground();
	}
}
