/*
 * These tests drive the app's device screens under Robolectric against a local GatewayBox and
 * AccountServer. setUp routes HTTP through the account server, registers a new user, imports the
 * box's root document and connects; tearDown disconnects. A test builds the main
 * FragmentTabActivity on a tab, waits for the list's first refresh, and taps a row. It then builds
 * the activity named by the captured Intent, acts on it, and polls with await until the box's
 * stored attributes or the local database reflect the action. Order matters: openDevice reads the
 * started Intent from the last screen built by main or functionTab, so one of these must run
 * first.
 */
package cn.pelderel.app;

import static cn.pelderel.app.StandIns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.pelderel.app.api.protocol.core.generator.CMDCreatorKit;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.ui.ElectricAirConditionActivity;
import cn.pelderel.app.ui.ElectricCurtainActivity;
import cn.pelderel.app.ui.ElectricMusicActivity;
import cn.pelderel.app.ui.ElectricSocketActivity;
import cn.pelderel.app.ui.ElectricTVActivity;
import cn.pelderel.app.ui.ElectricWindowActivity;
import cn.pelderel.app.ui.EnvironmentWeatherActivity;
import cn.pelderel.app.ui.IStarActivity;
import cn.pelderel.app.ui.IStarHUEActivity;
import cn.pelderel.app.ui.OtherPanelActivity;
import cn.pelderel.app.ui.SecurityDoorLockActivity;
import cn.pelderel.app.ui.SecuritySensorActivity;
import cn.pelderel.app.ui.StarActivity;
import cn.pelderel.app.ui.fragment.FragmentTabActivity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshListView;
import cn.pelderel.app.xmlutil.RootXmlParser;
import cn.pelderel.stubs.account.AccountServer;
import cn.pelderel.stubs.gateway.GatewayBox;

/**
 * Device lists and device screens, reached from the main screen's function and favourites tabs,
 * against the gateway and account stand-ins on 127.0.0.1. Devices are those of res/raw/root.xml:
 * 1 light, 2 dimmer, 3 colour light, 4-6 panel keys, 8 socket, 9 curtain, 10 music, 11 TV,
 * 12 air conditioner, 14 body sensor, 16 door lock, 17 window opener, 19 temperature, 20 humidity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {

	/**
	 * A static counter makes every test register a different phone number; the suffix runs 5000,
	 * 5001 and so on.
	 */
	private static int users;
	private GatewayBox box;
	private AccountServer account;
	private AppContext app;
	private String uuid;
	/**
	 * Holds the last main screen built; openDevice reads the started Intent from it.
	 */
	private FragmentTabActivity main;

	@Before
	public void setUp() throws Exception {
		// useAsProxy makes the app's HTTP reach the account server. The favourites test breaks
		// this by pointing http.proxyPort at 1, then calls useAsProxy again to restore it.
		account = AccountServer.start().useAsProxy();
		app = (AppContext) RuntimeEnvironment.getApplication();
		box = StandIns.box(app);
		// The new user's uuid is stored as user_uuid; favourites are then checked against this
		// uuid on the account server.
		uuid = account.addUser("1380000" + (5000 + users++), "secret", "devices").uuid;
		app.setProperty("user_uuid", uuid);
		StandIns.wifi(app, true);
		// The database is filled from the box's own document, so local device ids and names match
		// what the box holds.
		RootXmlParser.parseRoot(box.rootDocument(), app);
		// Connecting happens after the import, once the devices exist locally.
		app.connect();
	}

	@After
	public void tearDown() {
		// Pairs with connect in setUp.
		app.disConnect();
	}

	@Test
	public void lightListSwitchesALight() throws Exception {
		ListView lights = functionTab(0).getRefreshableView();
		// row() builds a fresh view from the adapter each time. Reading it again after the click
		// therefore shows the adapter's updated state.
		CheckBox check = (CheckBox) row(lights, 1).findViewById(R.id.cb_func_status);
		assertFalse(check.isChecked());
		check.performClick();
		// await polls until the box has stored value 1 for device 1. Only then is the local open
		// flag checked.
		await("light on", () -> Integer.valueOf(1).equals(box.deviceValue(1)));
		assertTrue(device(1).getOpen());
		assertTrue(((CheckBox) row(lights, 1).findViewById(R.id.cb_func_status)).isChecked());
	}

	@Test
	public void pullingTheLightListShowsStatesChangedElsewhere() throws Exception {
		final PullToRefreshListView lights = functionTab(0);
		// The value is changed by another client, so the list is only expected to show it after a
		// pull.
		StandIns.otherPhone(CMDCreatorKit.setDeviceValue(1, 1));
		pull(lights);
		// Lifting the finger after the drag must already have started a refresh.
		assertTrue(lights.isPullRefreshing());
		await("refreshed", () -> !lights.isPullRefreshing());
		assertTrue(((CheckBox) row(lights.getRefreshableView(), 1).findViewById(R.id.cb_func_status)).isChecked());
		assertTrue(device(1).getOpen());
	}

	@Test
	public void starScreenSwitchesTheLight() throws Exception {
		final StarActivity star = openDevice(functionTab(0).getRefreshableView(), 1, StarActivity.class);
		assertEquals(box.name("device", 1), text(star, R.id.tv_light_name));
		star.findViewById(R.id.btn_switch).performClick();
		await("switched on", () -> star.findViewById(R.id.btn_switch).isSelected());
		assertEquals(Integer.valueOf(1), box.deviceValue(1));
		assertTrue(device(1).getOpen());
		// adjust_light_7 is the image shown once the light is on.
		assertTrue(shows((ImageView) star.findViewById(R.id.iv_light_image), R.drawable.adjust_light_7));
	}

	@Test
	public void iStarDimsWithTheBarAndTheButtons() throws Exception {
		IStarActivity istar = openDevice(functionTab(0).getRefreshableView(), 2, IStarActivity.class);
		SeekBar bar = (SeekBar) istar.findViewById(R.id.sb_change_light);
		bar.setProgress(50);
		// setProgress alone does not fire onStopTrackingTouch. The listener is fetched through
		// Robolectric's shadow and called directly, which is what sends the value.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		awaitValue(2, 50);
		istar.findViewById(R.id.btn_light_increase).performClick();
		// Each button steps the level by one: 50 to 51, then back to 50.
		awaitValue(2, 51);
		istar.findViewById(R.id.btn_light_decrease).performClick();
		awaitValue(2, 50);
		assertEquals("50", text(istar, R.id.tv_seekbar_data));
		assertTrue(shows((ImageView) istar.findViewById(R.id.iv_light_image), R.drawable.adjust_light_3));
		assertTrue(device(2).getOpen());
	}

	@Test
	public void iStarHueSendsThePickedColourAndOpacity() throws Exception {
		IStarHUEActivity hue = openDevice(functionTab(0).getRefreshableView(), 3, IStarHUEActivity.class);
		View picker = hue.findViewById(R.id.color_picker_view);
		// the right edge of the wheel is pure red
		touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth(), picker.getHeight() / 2f);
		touch(picker, MotionEvent.ACTION_UP, picker.getWidth(), picker.getHeight() / 2f);
		await("colour", () -> "FFFF0000".equals(box.attr("device", 3, "color")));
		SeekBar alpha = (SeekBar) hue.findViewById(R.id.sb_alpha);
		alpha.setProgress(50);
		shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
		// The colour attribute is ARGB. Opacity progress 50 changes only the leading alpha byte,
		// from FF to 7F, and leaves FF0000.
		await("opacity", () -> "7FFF0000".equals(box.attr("device", 3, "color")));
	}

	@Test
	public void securityListRefreshesArmsDisarmsAndShowsTheDoorLock() throws Exception {
		final PullToRefreshListView security = functionTab(1);
		StandIns.otherPhone(CMDCreatorKit.setDeviceValue(14, 0));
		pull(security);
		final ListView list = security.getRefreshableView();
		// The row's status text changes only after the pull fetches the disarm sent by the other
		// client.
		await("disarmed elsewhere", () -> "撤防".equals(text(row(list, 14), R.id.tv_equip_status)));

		final SecuritySensorActivity sensor = openDevice(list, 14, SecuritySensorActivity.class);
		await("state", () -> app.getString(R.string.security_disarm).equals(text(sensor, R.id.tv_status)));
		// ib_arm toggles: the first click arms and the second disarms. Arming is written to the
		// box as device state 1 or 0, not as its value.
		sensor.findViewById(R.id.ib_arm).performClick();
		await("armed", () -> app.getString(R.string.security_arm).equals(text(sensor, R.id.tv_status)));
		assertEquals(Integer.valueOf(1), box.deviceState(14));
		sensor.findViewById(R.id.ib_arm).performClick();
		await("disarmed", () -> app.getString(R.string.security_disarm).equals(text(sensor, R.id.tv_status)));
		assertEquals(Integer.valueOf(0), box.deviceState(14));
		assertEquals(Integer.valueOf(0), device(14).getState());

		assertEquals("上锁", text(row(list, 16), R.id.tv_equip_status));
		final SecurityDoorLockActivity lock = openDevice(list, 16, SecurityDoorLockActivity.class);
		assertEquals(box.name("device", 16), text(lock, R.id.tv_security_name));
		assertEquals("上锁", text(lock, R.id.tv_status));
		assertTrue(shows((ImageView) lock.findViewById(R.id.iv_arm_status), R.drawable.security_door_lock));
		// The box pushes device 16's value 0 unprompted; the lock screen already open must update
		// its text and images.
		box.pushDeviceValue(16, 0, 1);
		await("unlocked", () -> "开锁".equals(text(lock, R.id.tv_status)));
		assertTrue(shows((ImageView) lock.findViewById(R.id.iv_arm_status), R.drawable.security_door_lock_open));
		assertTrue(shows((ImageView) lock.findViewById(R.id.ib_arm), R.drawable.security_lock_button));
	}

	@Test
	public void socketSwitchesAndCurtainOpensStopsAndCloses() throws Exception {
		ListView electric = functionTab(2).getRefreshableView();
		ElectricSocketActivity socket = openDevice(electric, 8, ElectricSocketActivity.class);
		socket.findViewById(R.id.iv_switch).performClick();
		awaitValue(8, 1);
		assertTrue(socket.findViewById(R.id.iv_socket_image).isSelected());
		assertTrue(device(8).getOpen());
		socket.findViewById(R.id.iv_switch).performClick();
		awaitValue(8, 0);
		assertFalse(device(8).getOpen());

		ElectricCurtainActivity curtain = openDevice(electric, 9, ElectricCurtainActivity.class);
		curtain.findViewById(R.id.btn_curtain_open).performClick();
		// The curtain buttons write the codes 103 for open, 101 for stop and 102 for close as the
		// device value.
		awaitValue(9, 103);
		curtain.findViewById(R.id.btn_curtain_stop).performClick();
		awaitValue(9, 101);
		curtain.findViewById(R.id.btn_curtain_closed).performClick();
		awaitValue(9, 102);
	}

	@Test
	public void musicPowerPlayStopSkipAndMode() throws Exception {
		final ElectricMusicActivity music = openDevice(functionTab(2).getRefreshableView(), 10,
				ElectricMusicActivity.class);
		final ImageView startStop = (ImageView) music.findViewById(R.id.ib_start_stop);
		music.findViewById(R.id.ib_power).performClick();
		// Power on is confirmed when the play button switches to its stop image.
		await("playing", () -> shows(startStop, R.drawable.btn_music_stop));
		assertTrue(music.findViewById(R.id.ib_power).isSelected());
		startStop.performClick();
		await("stopped", () -> "0010000000".equals(box.attr("device", 10, "data")));
		// Each music button also sends a TransparentData command. The data field of the latest one
		// is compared here and for previous and next below.
		assertEquals("0001", lastCommand("TransparentData").attr("data"));
		startStop.performClick();
		await("played", () -> "0010000001".equals(box.attr("device", 10, "data")));
		music.findViewById(R.id.ib_before).performClick();
		await("previous", () -> "0003".equals(lastCommand("TransparentData").attr("data")));
		music.findViewById(R.id.ib_next).performClick();
		await("next", () -> "0004".equals(lastCommand("TransparentData").attr("data")));
		music.findViewById(R.id.ib_play_method).performClick();
		// The play-mode button changes the device's stored data attribute.
		await("single circle", () -> "0010010001".equals(box.attr("device", 10, "data")));
	}

	@Test
	public void windowAirConditionerAndTvScreensShowTheirDevice() throws Exception {
		ListView electric = functionTab(2).getRefreshableView();
		ElectricWindowActivity window = openDevice(electric, 17, ElectricWindowActivity.class);
		assertEquals(box.name("device", 17), text(window, R.id.tv_electric_name));
		assertTrue(shows((ImageView) window.findViewById(R.id.iv_window), R.drawable.window_open));
		ElectricAirConditionActivity air = openDevice(electric, 12, ElectricAirConditionActivity.class);
		assertEquals(box.name("device", 12), text(air, R.id.tv_electric_name));
		ElectricTVActivity tv = openDevice(electric, 11, ElectricTVActivity.class);
		assertEquals(box.name("device", 11), text(tv, R.id.tv_electric_name));
		// The TV screen's pager has two pages.
		assertEquals(2, ((ViewPager) tv.findViewById(R.id.vp_tv)).getAdapter().getCount());
	}

	@Test
	public void environmentListShowsUnitsAndTheChartDraws() throws Exception {
		ListView environment = functionTab(3).getRefreshableView();
		// The environment rows append a unit to the reading: °C for temperature and %RH for
		// humidity.
		assertEquals("25°C", text(row(environment, 19), R.id.tv_equip_status));
		assertEquals("60%RH", text(row(environment, 20), R.id.tv_equip_status));
		EnvironmentWeatherActivity chart = openDevice(environment, 19, EnvironmentWeatherActivity.class);
		assertEquals(box.name("device", 19), text(chart, R.id.tv_enviroment_name));
		View graph = ((ViewGroup) chart.findViewById(R.id.chart)).getChildAt(0);
		int w = graph.getWidth(), h = graph.getHeight();
		// The graph must have been laid out with real size before it can be drawn into a bitmap.
		assertTrue(w > 120 && h > 120);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Real pixels are drawn because the class runs with GraphicsMode NATIVE.
		graph.draw(new Canvas(bitmap));
		// the series is drawn in the colour that the screen gives its renderer
		boolean drawn = false;
		// The scan stops at the first pixel that matches line_color.
		for (int x = 0; x < w && !drawn; x++) {
			for (int y = 0; y < h && !drawn; y++) {
				drawn = bitmap.getPixel(x, y) == app.getResources().getColor(R.color.line_color);
			}
		}
		assertTrue(drawn);
	}

	@Test
	public void electricAndEnvironmentListsShowValuesChangedElsewhere() throws Exception {
		StandIns.otherPhone(CMDCreatorKit.setDeviceValue(8, 1));
		StandIns.otherPhone(CMDCreatorKit.setDeviceValue(19, 30));
		final ListView electric = functionTab(2).getRefreshableView();
		await("socket on", () -> "通电".equals(text(row(electric, 8), R.id.tv_equip_status)));
		// the curtain, in the socket's row recycled, shows no power state
		View curtain = electric.getAdapter().getView(position(electric, 9), row(electric, 8), electric);
		assertEquals("", text(curtain, R.id.tv_equip_status));
		assertFalse(curtain.findViewById(R.id.iv_equip_icon).isSelected());
		final ListView environment = functionTab(3).getRefreshableView();
		await("30°C", () -> "30°C".equals(text(row(environment, 19), R.id.tv_equip_status)));
	}

	@Test
	public void longPressDeletesADevice() throws Exception {
		final ListView lights = functionTab(0).getRefreshableView();
		int position = position(lights, 2);
		// The long-click listener is called directly. The dialog that opens offers delete, and a
		// confirm dialog follows.
		lights.getOnItemLongClickListener().onItemLongClick(lights, row(lights, 2), position, position);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_operate_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		// Three lights minus the deleted dimmer leave two rows.
		await("deleted", () -> lights.getAdapter().getCount() == 2);
		assertEquals(-1, position(lights, 2));
		assertNull(device(2));
		// The box no longer holds device 2 either.
		assertNull(box.attr("device", 2, "id"));
	}

	@Test
	public void deleteWaitsForItsReplyPastAValuePushedFirst() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup(); // a pushed value is broadcast from the screen on top
		// Each of tabs 0 to 2 deletes its first device in turn.
		for (int tab = 0; tab < 3; tab++) {
			final ListView list = functionTab(tab).getRefreshableView();
			final long id = ((Device) list.getAdapter().getItem(0)).getId();
			// A null view is enough here; only the position is used to pick the device.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_operate_delete).performClick();
			// The delete is confirmed and device 20's value is pushed while holding the box's
			// monitor. Each delete must still finish even with that push arriving around its
			// reply.
			synchronized (box) {
				ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
				box.pushDeviceValue(20, 60, 0);
			}
			// Success needs both the list and the database to have lost the id.
			await("deleted " + id, () -> position(list, id) == -1 && device(id) == null);
		}
	}

	@Test
	public void renameFromADeviceScreen() throws Exception {
		final ElectricSocketActivity socket = openDevice(functionTab(2).getRefreshableView(), 8,
				ElectricSocketActivity.class);
		socket.findViewById(R.id.btn_edit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_input_name)).setText("书房插座");
		dialog.findViewById(R.id.btn_ok).performClick();
		// The new name must show on the screen, on the box and in the database.
		await("renamed", () -> "书房插座".equals(text(socket, R.id.tv_electric_name)));
		assertEquals("书房插座", box.name("device", 8));
		assertEquals("书房插座", device(8).getName());
	}

	@Test
	public void heartAddsShowsAndRemovesAFavourite() throws Exception {
		ListView electric = functionTab(2).getRefreshableView();
		final ElectricTVActivity tv = openDevice(electric, 11, ElectricTVActivity.class);
		// Proxy port 1 leaves the account server unreachable, so the first add must report
		// failure.
		System.setProperty("http.proxyPort", "1"); // the account server can't be reached: the add fails
		tv.findViewById(R.id.iv_love).performClick();
		await("failed", () -> ShadowToast.showedToast(app.getString(R.string.msg_add_favorite_failure)));
		account.useAsProxy();
		tv.findViewById(R.id.iv_love).performClick(); // tries the add again
		// The heart counts as added only when it is selected and the account server records the
		// favourite for this user, box MAC and device 11.
		await("added", () -> tv.findViewById(R.id.iv_love).isSelected() && account.isFavourite(uuid, GatewayBox.MAC, 11));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_add_favorite_success)));

		// A newly built screen must learn the favourite state from the account server by itself.
		final ElectricTVActivity again = openDevice(electric, 11, ElectricTVActivity.class);
		await("shown", () -> again.findViewById(R.id.iv_love).isSelected());
		again.findViewById(R.id.iv_love).performClick();
		await("removed", () -> !again.findViewById(R.id.iv_love).isSelected() && !account.isFavourite(uuid, GatewayBox.MAC, 11));
	}

	@Test
	public void favouritesTabAddsFromTheDialogAndRemovesByLongPress() throws Exception {
		ActivityController<FragmentTabActivity> tabs = Robolectric.buildActivity(FragmentTabActivity.class,
				new Intent(app, FragmentTabActivity.class).putExtra("selection", 4)).setup();
		main = tabs.get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.item_list)).getRefreshableView();
		await("none yet", () -> main.findViewById(R.id.tv_love_fragment_prompt).isShown());

		main.findViewById(R.id.btn_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView all = (ListView) dialog.findViewById(R.id.item_list);
		// The add dialog lists every device the box holds.
		assertEquals(box.ids("device").size(), all.getAdapter().getCount());
		// every device of the home, in id order: the socket (8) is the eighth; a second tap unpicks it
		View socket = all.getAdapter().getView(7, null, all);
		socket.findViewById(R.id.rl_item).performClick();
		socket.findViewById(R.id.rl_item).performClick();
		// Two taps leave the socket unpicked; the third tap picks it again. idle() lets queued UI
		// work run before the finish button.
		assertFalse(socket.findViewById(R.id.cb_checkbox).isSelected());
		socket.findViewById(R.id.rl_item).performClick();
		idle();
		dialog.findViewById(R.id.btn_finish).performClick();
		await("added", () -> list.getAdapter().getCount() == 1);
		assertFalse(main.findViewById(R.id.tv_love_fragment_prompt).isShown());
		assertEquals(box.name("device", 8), text(list.getAdapter().getView(0, null, list), R.id.item_title));
		assertTrue(account.isFavourite(uuid, GatewayBox.MAC, 8));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_operate_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		await("removed", () -> list.getAdapter().getCount() == 0);
		assertFalse(account.isFavourite(uuid, GatewayBox.MAC, 8));

		// the answer to an add reaches a screen already left
		main.findViewById(R.id.btn_add).performClick();
		all = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_list);
		all.getAdapter().getView(7, null, all).findViewById(R.id.rl_item).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_finish).performClick();
		// The screen is destroyed before the add's answer arrives. await then checks that the
		// account server still recorded the add, and settle lets the late reply be handled with no
		// screen.
		tabs.pause().stop().destroy();
		await("added after leaving", () -> account.isFavourite(uuid, GatewayBox.MAC, 8));
		settle();
	}

	@Test
	public void scenePanelLinksASceneToAKey() throws Exception {
		main = main(2);
		((ViewGroup) main.findViewById(R.id.ll_function_tabs)).getChildAt(4).performClick();
		idle();
		OtherPanelActivity panel = openDevice((ListView) main.findViewById(R.id.lv_function_other), 4,
				OtherPanelActivity.class);
		panel.findViewById(R.id.btn_link).performClick();
		final ListView keys = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_list);
		// The panel has three keys, devices 4 to 6. Index 1 is device 5.
		assertEquals(3, keys.getAdapter().getCount());
		assertEquals("情景2", text(keys.getAdapter().getView(1, null, keys), R.id.item_title));
		keys.performItemClick(keys.getAdapter().getView(1, null, keys), 1, 1);
		AlertDialog scenes = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) scenes.findViewById(R.id.item_list);
		// Tapping the first scene row picks it; its name is read for the check on the key row
		// below.
		list.getAdapter().getView(0, null, list).performClick();
		String scene = text(list.getAdapter().getView(0, null, list), R.id.tv_scene_name);
		idle();
		scenes.findViewById(R.id.btn_finish).performClick();
		await("linked", () -> ShadowToast.showedToast(app.getString(R.string.msg_link_success)));
		// The link is stored as key device 5's value, here 1, on both the box and the local
		// database.
		assertEquals(Integer.valueOf(1), box.deviceValue(5));
		assertEquals(Integer.valueOf(1), device(5).getValue());
		View key = keys.getAdapter().getView(1, null, keys);
		assertEquals(View.VISIBLE, key.findViewById(R.id.ll_scene).getVisibility());
		assertEquals(scene, text(key, R.id.tv_scene_name));

		// another key's scene list closed without a pick links nothing
		GatewayBox.Command linked = lastCommand("SetDeviceValue");
		keys.performItemClick(keys.getAdapter().getView(2, null, keys), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_finish).performClick();
		settle();
		assertSame(linked, lastCommand("SetDeviceValue"));
		assertEquals(Integer.valueOf(0), box.deviceValue(6));
	}

	// ---------------------------------------------------------------- helpers

	private FragmentTabActivity main(int tab) {
		// Each call builds and sets up a new main screen on the given selection.
		return Robolectric.buildActivity(FragmentTabActivity.class,
				new Intent(app, FragmentTabActivity.class).putExtra("selection", tab)).setup().get();
	}

	/** The main screen's function tab on a sub-tab (0 lights ... 3 environment), after its first refresh. */
	private PullToRefreshListView functionTab(int index) throws Exception {
		// Selection 2 is the function tab; the sub-tab is chosen by clicking its child view.
		main = main(2);
		((ViewGroup) main.findViewById(R.id.ll_function_tabs)).getChildAt(index).performClick();
		idle();
		// The list lives in a child fragment: first the fragment in id_content, then its child in
		// fl_function_content.
		Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.id_content);
		final PullToRefreshListView list = (PullToRefreshListView) top.getChildFragmentManager()
				.findFragmentById(R.id.fl_function_content).getView().findViewById(R.id.item_list);
		await("first refresh", () -> !list.isPullRefreshing());
		// After the first refresh, settle lets replies to commands sent during startup be handled
		// before the test acts.
		settle();
		return list;
	}

	/** Taps a device's row and opens the screen that it starts. */
	private <T extends Activity> T openDevice(ListView list, long id, Class<T> type) throws Exception {
		// If the id is not listed, position is -1 and row() fails.
		int position = position(list, id);
		list.performItemClick(row(list, id), position, position);
		// Robolectric records the started Intent but does not start the screen, so it is built
		// here from that Intent. The list must belong to the current main screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return screen;
	}

	/**
	 * A linear scan by device id that returns -1 when the id is absent; the delete checks rely on
	 * this.
	 */
	private static int position(ListView list, long id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Device) list.getAdapter().getItem(i)).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Passing a null convert view gives a newly inflated row each time.
	 */
	private static View row(ListView list, long id) {
		return list.getAdapter().getView(position(list, id), null, list);
	}

	private Device device(long id) {
		// Clearing the session makes load read the database, so a deleted device comes back null.
		AppContext.getDaoSession(app).clear();
		return AppContext.getDaoSession(app).getDeviceDao().load(id);
	}

	private boolean shows(ImageView view, int drawable) {
		// Two drawables from the same resource share a constant state; this is how the shown image
		// is identified.
		return view.getDrawable().getConstantState().equals(app.getDrawable(drawable).getConstantState());
	}

	private GatewayBox.Command lastCommand(String func) {
		List<GatewayBox.Command> got = box.received();
		// The scan runs from the end so the most recent matching command is returned, or null if
		// there is none.
		for (int i = got.size() - 1; i >= 0; i--) {
			if (got.get(i).func.equals(func)) {
				return got.get(i);
			}
		}
		return null;
	}

	private void awaitValue(final long id, final int value) throws Exception {
		await("device " + id + " = " + value, () -> Integer.valueOf(value).equals(box.deviceValue(id)));
	}

	/** Drags the list down by a finger, then lifts it. */
	private static void pull(View view) {
		// The finger goes down at y 20 and moves from 60 to 420 in steps of 40, which is ten
		// moves, then lifts, for a 400-pixel drag.
		touch(view, MotionEvent.ACTION_DOWN, 50, 20);
		for (int y = 60; y <= 420; y += 40) {
			touch(view, MotionEvent.ACTION_MOVE, 50, y);
		}
		touch(view, MotionEvent.ACTION_UP, 50, 420);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void idle() {
		// Runs the main-looper tasks that fall due within the next 50 ms of the looper's clock.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** Lets the replies of the commands already sent arrive and be handled. */
	private static void settle() throws Exception {
		// A real 300 ms sleep is needed because the replies arrive on other threads; idle() then
		// runs what they posted to the main thread.
		Thread.sleep(300);
		idle();
	}
}
