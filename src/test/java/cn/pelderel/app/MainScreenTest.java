/*
 * Logs in through the login screen and then exercises the main screen against the local account
 * server and gateway box. The exercised parts are the home grid and weather pager, the six section
 * screens and bottom tabs, the sliding menu, gateway switching, log-out and alarm pushes. setUp
 * starts the servers, sets the city system property, saves the box to the app and adds a new user
 * under a fresh phone number. Most tests call logIn first; it keeps the MainActivity controller so
 * resume can replay onPause/onResume. importHome runs the started PelderelService until the device
 * import finishes. Asynchronous results are awaited with StandIns.await, and started or stopped
 * activities and services are read from Robolectric's queues.
 */
package cn.pelderel.app;

import static cn.pelderel.app.StandIns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.bean.Gateway;
import cn.pelderel.app.bean.GatewayList;
import cn.pelderel.app.service.BridgeService;
import cn.pelderel.app.service.PelderelService;
import cn.pelderel.app.ui.AccountManageActivity;
import cn.pelderel.app.ui.AlarmListActivity;
import cn.pelderel.app.ui.FeedbackActivity;
import cn.pelderel.app.ui.LeftEquipmentAddActivity;
import cn.pelderel.app.ui.LoginActivity;
import cn.pelderel.app.ui.SettingActivity;
import cn.pelderel.app.ui.ThemeLibraryActivity;
import cn.pelderel.app.ui.fragment.FragmentTabActivity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.app.ui.fragment.WeatherFragment;
import cn.pelderel.stubs.account.AccountServer;
import cn.pelderel.stubs.gateway.GatewayBox;

import com.baidu.location.LocationClient;

/**
 * Main screen jobs from log-in against the stand-ins: home grid and weather, the six sections,
 * the sliding menu, switching gateway, log-out and the alarm push.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/**
	 * A second gateway MAC, distinct from GatewayBox.MAC, used for the Office row.
	 */
	private static final String OTHER_MAC = "00158D00FFFF";
	/**
	 * A static counter, so each test in the run gets its own account. The first test uses
	 * 13700000001, the second 13700000002. Past 9999, %04d would print more digits.
	 */
	private static int users;

	private GatewayBox box;
	private AccountServer account;
	private AppContext app;
	private String phone;
	private ActivityController<MainActivity> mainController;

	/**
	 * The box is saved through StandIns.box before each test, so login sees an existing gateway.
	 */
	@Before
	public void setUp() {
		StandIns.start();
		account = AccountServer.start();
		// The weather test expects "杭州" as the shown city name for this property value.
		System.setProperty(LocationClient.CITY_PROPERTY, "杭州市");
		app = (AppContext) RuntimeEnvironment.getApplication();
		box = StandIns.box(app);
		phone = "1370000" + String.format("%04d", ++users);
		account.addUser(phone, "secret", "Alice");
	}

	/**
	 * Clears the city property so it cannot leak into later test classes.
	 */
	@After
	public void tearDown() {
		app.disConnect();
		System.clearProperty(LocationClient.CITY_PROPERTY);
	}

	/**
	 * Six grid entries and four weather pages. ViewPager keeps the current page plus at least one
	 * neighbour attached by default, hence at least two children.
	 */
	@Test
	public void afterLoginTheMainScreenShowsGridAlarmAndWeather() throws Exception {
		MainActivity main = logIn();
		GridView grid = (GridView) main.findViewById(R.id.category_gridview);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_alarm).getVisibility());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(pager.getChildCount() >= 2);
		StandIns.saveScreen(main, "main-screen.png");
	}

	@Test
	public void homeGridOpensEachSectionAndBottomTabsSwitch() throws Exception {
		MainActivity main = logIn();
		// Ordered by grid position, which is also the "selection" extra each launch must carry and
		// the order of tabIds below.
		String[] titles = { main.getString(R.string.fragment_index_scene), main.getString(R.string.fragment_index_monitoring),
				main.getString(R.string.fragment_index_function), main.getString(R.string.fragment_index_area),
				main.getString(R.string.fragment_love_title), main.getString(R.string.fragment_index_more) };
		GridView grid = (GridView) main.findViewById(R.id.category_gridview);
		FragmentTabActivity tabs = null;
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent intent = started(FragmentTabActivity.class);
			assertEquals(i, intent.getIntExtra("selection", -1));
			tabs = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup().get();
			assertEquals(titles[i], shownTitle(tabs));
		}
		// After the first loop, tabs is the screen opened from the last grid entry. These clicks
		// switch pages within that one activity.
		int[] tabIds = { R.id.id_tab_bottom_action, R.id.id_tab_bottom_monitor, R.id.id_tab_bottom_function,
				R.id.id_tab_bottom_area, R.id.id_tab_bottom_love, R.id.id_tab_bottom_more };
		for (int i = 0; i < 6; i++) {
			tabs.findViewById(tabIds[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(titles[i], shownTitle(tabs));
			// Child 1 of each tab layout is its label, which must take theme_color once selected.
			TextView label = (TextView) ((ViewGroup) tabs.findViewById(tabIds[i])).getChildAt(1);
			assertEquals(tabs.getResources().getColor(R.color.theme_color), label.getCurrentTextColor());
		}
	}

	@Test
	public void weatherOfTheLocatedCityComesFromTheServerAndRefreshReloadsIt() throws Exception {
		MainActivity main = logIn();
		// instantiateItem on position 0 returns the fragment for today's page. Position 2 is read
		// the same way below.
		final WeatherFragment today = (WeatherFragment) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()
				.instantiateItem((ViewGroup) main.findViewById(R.id.viewpager), 0);
		final View page = today.getView();
		StandIns.await("weather", () -> "28 ~ 18℃".equals(text(page, R.id.tv_weather_temperature)));
		assertEquals("杭州", text(main.findViewById(R.id.rl_main), R.id.tv_cityname));
		assertEquals("晴", text(page, R.id.tv_weather_character));
		assertEquals("微风", text(page, R.id.tv_weather_wind));
		assertTrue(text(page, R.id.tv_weather_date).startsWith("周"));
		ImageView icon = (ImageView) page.findViewById(R.id.iv_weather_icon);
		assertEquals(R.drawable.w_qingtian, shadowOf(icon.getDrawable()).getCreatedFromResId());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		icon = (ImageView) ((WeatherFragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.iv_weather_icon);
		assertEquals(R.drawable.w_zhongyu, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Both calls pass null, one to an attached fragment and one to a fragment never added. The
		// test only requires that neither throws.
		today.updateWeather(null);
		new WeatherFragment().updateWeather(null);
		final View refresh = main.findViewById(R.id.iv_weather_update);
		refresh.performClick();
		// Refresh sets an animation at once. Its removal marks the end of the reload, and the
		// temperature must stay the same.
		assertNotNull(refresh.getAnimation());
		StandIns.await("reload", () -> refresh.getAnimation() == null);
		assertEquals("28 ~ 18℃", text(page, R.id.tv_weather_temperature));
	}

	@Test
	public void slidingMenuShowsUserAndOpensItsScreens() throws Exception {
		// A 20×10 PNG is uploaded as the user's head before login. A width of 20 later tells it
		// apart from any default image.
		File head = File.createTempFile("head", ".png");
		FileOutputStream out = new FileOutputStream(head);
		Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFF2E7D32);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(ApiClient.uploadHead(head.getPath(), account.user(phone).uuid));
		MainActivity main = logIn();
		// The device count in the menu needs the imported home.
		importHome();

		main.findViewById(R.id.iv_showleftmenu).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.main_left_fragment).getParent()).getVisibility());
		// 重新进入时刷新抬头（导入家庭后的设备数）
		resume();
		assertEquals("Alice", text(main.findViewById(R.id.main_left_fragment), R.id.tv_nickname));
		// Counts distinct macaddress values among the box devices, since devices sharing a MAC
		// count once. For example, ids 1, 2 and 3 with MACs A, A and B give 2.
		Set<String> macs = new HashSet<String>();
		for (long id : box.ids("device")) {
			macs.add(box.attr("device", id, "macaddress"));
		}
		assertEquals(main.getString(R.string.user_equipment_num, macs.size()),
				text(main.findViewById(R.id.main_left_fragment), R.id.tv_equipment_num));
		final ImageView headView = (ImageView) main.findViewById(R.id.headImageView);
		StandIns.await("head image", () -> headView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) headView.getDrawable()).getBitmap().getWidth() == 20);
		StandIns.saveScreen(main, "main-menu.png");

		// Parallel arrays: each menu item at index i must start screens[i].
		int[] items = { R.id.btn_layout_accountmanage, R.id.btn_layout_theme, R.id.btn_layout_onlineconsultant,
				R.id.tv_setting, R.id.tv_adddevice };
		Class<?>[] screens = { AccountManageActivity.class, ThemeLibraryActivity.class, FeedbackActivity.class,
				SettingActivity.class, LeftEquipmentAddActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertNotNull(started(screens[i]));
		}
	}

	@Test
	public void switchingGatewayReconnectsReimportsAndMarksItActive() throws Exception {
		// Both gateways start offline. Home has an empty IP and Office has 127.0.0.9. Making
		// OTHER_MAC the active id means the Office row is first marked active.
		GatewayList list = new GatewayList();
		list.gMap.put(GatewayBox.MAC, gateway(GatewayBox.MAC, "", "Home", Gateway.STATUS_OFFLINE));
		list.gMap.put(OTHER_MAC, gateway(OTHER_MAC, "127.0.0.9", "Office", Gateway.STATUS_OFFLINE));
		app.setGatewayList(list);
		app.setProperty("pelderel_box_id", OTHER_MAC);
		MainActivity main = logIn();

		// 接入有网关的Wi-Fi：局域网搜索找到网关，标为内网并记下其IP
		StandIns.wifi(app, true);
		// A connectivity broadcast after enabling Wi-Fi triggers the LAN search. Finding Home
		// fills in its IP, which is the wait condition.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StandIns.await("search", () -> GatewayBox.IP.equals(app.getGatewayList().gMap.get(GatewayBox.MAC).getIp()));
		// Resuming refreshes the menu so the rows show the search result.
		resume();
		main.findViewById(R.id.iv_showleftmenu).performClick();
		main.findViewById(R.id.rl_left_father).performClick();
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.ll_left_child);
		assertEquals(View.VISIBLE, rows.getVisibility());
		View home = row(rows, "Home"), office = row(rows, "Office");
		assertEquals("内网", text(home, R.id.tv_net_place));
		assertEquals("离线", text(office, R.id.tv_net_place));
		assertEquals(View.VISIBLE, office.findViewById(R.id.iv_active_gateway).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.iv_active_gateway).getVisibility());

		// Tapping Home must switch the active id to its MAC, import its devices and move the
		// active marker, then report the MAC to the box.
		home.performClick();
		StandIns.await("import", () -> ShadowToast.showedToast(main.getString(R.string.msg_gateway_load_success)));
		assertEquals(GatewayBox.MAC, app.getProperty("pelderel_box_id"));
		assertEquals(box.ids("device").size(), AppContext.getDaoSession(app).getDeviceDao().count());
		assertEquals(View.VISIBLE, row(rows, "Home").findViewById(R.id.iv_active_gateway).getVisibility());
		assertEquals(View.GONE, row(rows, "Office").findViewById(R.id.iv_active_gateway).getVisibility());
		assertEquals(GatewayBox.MAC, box.awaitCommand("ReportMac", 5000).attr("mac"));
	}

	/**
	 * With real-time messages off, log-out must stop both BridgeService and PelderelService, clear
	 * the login user and set autologin to "false".
	 */
	@Test
	public void logoutReturnsToLoginWithAutoLoginOffAndStopsTheService() throws Exception {
		app.setConfigRealMessage(false);
		MainActivity main = logOut(logIn());
		assertEquals("false", app.getProperty("login_autologin"));
		assertNull(app.getLoginUser());
		assertNotNull(started(LoginActivity.class));
		assertTrue(main.isFinishing());
		List<String> stopped = stoppedServices();
		assertTrue(stopped.contains(BridgeService.class.getName()));
		assertTrue(stopped.contains(PelderelService.class.getName()));
	}

	/**
	 * With real-time messages on, log-out still opens LoginActivity but must leave PelderelService
	 * running.
	 */
	@Test
	public void logoutKeepsTheServiceWithRealTimeMessagesOn() throws Exception {
		app.setConfigRealMessage(true);
		logOut(logIn());
		assertNotNull(started(LoginActivity.class));
		assertFalse(stoppedServices().contains(PelderelService.class.getName()));
	}

	@Test
	public void alarmPushFlashesIconsRingsOrVibratesAndOpensTheAlarmList() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source reports a duration of 1000 ms. The create listener records each
		// MediaPlayer, so its size counts the rings.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = logIn();
		importHome();
		GridView grid = (GridView) main.findViewById(R.id.category_gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class,
				started(FragmentTabActivity.class)).setup().get();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// 布防中的人体感应(14)报警：声音开、振动关
		app.setConfigVoice(true);
		app.setConfigVibrate(false);
		// 别的应用发来同名广播: 不受理
		CMDResult forged = new CMDResult();
		forged.setAttr("deviceid", "14");
		forged.setAttr("value", "3");
		forged.setAttr("state", "1");
		// Carries the same three numbers as the later box push. The player list must stay empty
		// after it.
		app.sendBroadcast(new Intent(PelderelService.COMMON_ACTION).putExtra("params_func", "GetDeviceValue")
				.putExtra("params_flag", true).putExtra("result", forged));
		ShadowLooper.idleMainLooper();
		assertTrue(players.isEmpty());
		box.pushDeviceValue(14, 3, 1);
		// The real push from the box must create exactly one player, leave the vibrator idle and
		// store value 3 for device 14.
		StandIns.await("alarm", () -> players.size() == 1);
		assertTrue(players.get(0).isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(Integer.valueOf(3), AppContext.getDaoSession(app).getDeviceDao().load(14L).getValue());
		ImageView alarm = (ImageView) main.findViewById(R.id.iv_alarm);
		ImageView circle = (ImageView) tabs.findViewById(R.id.iv_tab_circle_prompt);
		assertTrue(((AnimationDrawable) alarm.getDrawable()).isRunning());
		assertTrue(((AnimationDrawable) circle.getDrawable()).isRunning());

		// 声音关、振动开：只振动，5秒后停止
		app.setConfigVoice(false);
		app.setConfigVibrate(true);
		box.pushDeviceValue(14, 3, 1);
		StandIns.await("vibration", () -> shadowOf(vibrator).isVibrating());
		// Still one player: with voice off, the second alarm must not ring.
		assertEquals(1, players.size());
		// Advancing 6 seconds, past the 5-second span, must stop the vibration.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertFalse(shadowOf(vibrator).isVibrating());

		alarm.performClick();
		assertNotNull(started(AlarmListActivity.class));
		circle.performClick();
		assertNotNull(started(AlarmListActivity.class));
	}

	// ---- helpers ----

	/** 在登录界面登录，打开主界面（及它启动的服务） */
	private MainActivity logIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_username)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.btn_login).performClick();
		Intent intent = started(MainActivity.class);
		mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return mainController.get();
	}

	/** 主界面启动的核心服务连上网关并导入家庭 */
	private void importHome() throws Exception {
		// Skips other started services until the PelderelService intent. If that intent is not
		// queued, getNextStartedService yields null and the loop throws.
		Intent service = shadowOf(app).getNextStartedService();
		while (!PelderelService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		// Creating the service from that intent connects to the box. Import is done when the local
		// device count equals the box's.
		Robolectric.buildService(PelderelService.class, service).create();
		StandIns.await("home", () -> AppContext.getDaoSession(app).getDeviceDao().count() == box.ids("device").size());
	}

	/**
	 * The pause/resume pair makes MainActivity rerun its onResume refresh. Idling the looper then
	 * runs the posted UI work.
	 */
	private void resume() {
		mainController.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	private MainActivity logOut(MainActivity main) {
		main.findViewById(R.id.btn_layout_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt text checks that this is the log-out confirmation before OK is tapped.
		assertEquals(main.getString(R.string.app_logout), text(dialog.getWindow().getDecorView(), R.id.tv_prompt_content));
		dialog.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Drains Robolectric's stopped-service queue, so a later call sees only services stopped after
	 * this one.
	 */
	private List<String> stoppedServices() {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	private static Gateway gateway(String mac, String ip, String name, int status) {
		Gateway g = new Gateway();
		g.setMacAddress(mac);
		g.setIp(ip);
		g.setNickname(name);
		g.setStatus(status);
		return g;
	}

	/**
	 * Returns the first row whose place name matches, and fails the test when no row does.
	 */
	private static View row(LinearLayout rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.tv_place_name))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no gateway row " + name);
	}

	/** 栏目界面中正在显示的那一页的标题 */
	private static String shownTitle(FragmentTabActivity tabs) {
		ViewGroup content = (ViewGroup) tabs.findViewById(R.id.id_content);
		String shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				// At most one page may be visible at a time. If none is visible, the result stays
				// null.
				assertNull(shown);
				shown = text(content.getChildAt(i), R.id.activity_name);
			}
		}
		return shown;
	}

	private static String title(GridView grid, int position) {
		return text(grid.getAdapter().getView(position, null, grid), R.id.item_title);
	}
}
