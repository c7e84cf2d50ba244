/*
 * Tests the add-device menu, gateway joining and camera adding under Robolectric, against a
 * GatewayBox and camera entries registered through NativeCaller. setUp gets the box from StandIns,
 * turns Wi-Fi on and loads the box's root document into the app before any screen opens; tearDown
 * disconnects and frees NativeCaller. Gateway tests call app.connect() and then read commands the
 * box received; camera tests start BridgeService, register cameras, search, pick one and check
 * what the database saved. Navigation is checked by popping the next started intent, so each check
 * consumes the activity the preceding click started.
 */
package cn.pelderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.pelderel.app.adapter.SearchListAdapter;
import cn.pelderel.app.bean.Camera;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.service.BridgeService;
import cn.pelderel.app.ui.CameraAddActivity;
import cn.pelderel.app.ui.DoorLockGuideActivity;
import cn.pelderel.app.ui.EquipmentAddActivity;
import cn.pelderel.app.ui.GatewayGuideActivity;
import cn.pelderel.app.ui.IStarGuideActivity;
import cn.pelderel.app.ui.LeftEquipmentAddActivity;
import cn.pelderel.app.ui.LeftEquipmentListOnlineActivity;
import cn.pelderel.app.ui.fragment.FragmentTabActivity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.app.xmlutil.RootXmlParser;
import cn.pelderel.stubs.gateway.GatewayBox;
import vstc2.nativecaller.NativeCaller;

/**
 * Adding devices and cameras from the side menu, against the gateway and camera SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	/**
	 * Used both to push data to the app and to read the commands the app sent it.
	 */
	private GatewayBox box;
	private AppContext app;
	private DaoSession session;

	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		box = StandIns.box(app);
		StandIns.wifi(app, true);
		// Parsed before any screen opens, so screens built by the tests see the box's data.
		RootXmlParser.parseRoot(box.rootDocument(), app);
		session = AppContext.getDaoSession(app);
		// Clears cameras that an earlier test may have added.
		NativeCaller.clearCameras();
	}

	@After
	public void tearDown() {
		// Undone after each test so the next setUp starts disconnected.
		app.disConnect();
		NativeCaller.Free();
	}

	@Test
	public void addMenuOpensGuidesGatewayGuideAndCameraScreen() throws Exception {
		LeftEquipmentAddActivity menu = openAddMenu();
		// Grid positions map to screens: 0 the door lock guide, 4 the IStar guide, 5 the joining
		// list.
		assertEquals(DoorLockGuideActivity.class, clickGrid(menu, 0));
		assertEquals(IStarGuideActivity.class, clickGrid(menu, 4));
		assertEquals(LeftEquipmentListOnlineActivity.class, clickGrid(menu, 5));
		// Position 2 opens nothing and only shows a toast.
		assertEquals(null, clickGrid(menu, 2));
		assertEquals("Under Construction!", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.ib_add_gateway).performClick();
		assertEquals(GatewayGuideActivity.class, started(menu));

		// 摄像头: 先选品牌, 只有第二个品牌进入添加界面
		assertEquals(null, clickGrid(menu, 1));
		// Position 1 opens a brand dialog instead of a screen.
		AlertDialog brands = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.select_camera_brand),
				StandIns.text(brands.getWindow().getDecorView(), R.id.tv_dialog_title));
		clickRow((ListView) brands.findViewById(R.id.item_list), 1);
		// Picking the brand closes the dialog before the camera screen starts.
		assertFalse(brands.isShowing());
		assertEquals(CameraAddActivity.class, started(menu));

		// 引导页的"添加设备"进入入网列表
		IStarGuideActivity guide = Robolectric.buildActivity(IStarGuideActivity.class).setup().get();
		// Both guide pages' add buttons lead to the same joining list.
		guide.findViewById(R.id.btn_add_equip).performClick();
		assertEquals(LeftEquipmentListOnlineActivity.class, started(guide));
		DoorLockGuideActivity lock = Robolectric.buildActivity(DoorLockGuideActivity.class).setup().get();
		lock.findViewById(R.id.btn_add_equip).performClick();
		assertEquals(LeftEquipmentListOnlineActivity.class, started(lock));
	}

	@Test
	public void allowJoiningListsTheAnnouncedDeviceAndIdentifySendsSelectDevice() throws Exception {
		// The gateway tests connect first, so commands reach the box.
		app.connect();
		LeftEquipmentListOnlineActivity online = openJoiningList();
		// The row is built fresh from the screen's adapter; its title is the announced device's
		// MAC address.
		View row = online.listAdapter.getView(0, null, (ListView) online.findViewById(R.id.item_list));
		assertEquals("00124B00000000A1", StandIns.text(row, R.id.item_title));
		row.findViewById(R.id.btn_recognize).performClick();
		// Identifying sends SelectDevice with that MAC and endpoint 1.
		GatewayBox.Command identify = box.awaitCommand("SelectDevice", 5000);
		assertEquals("00124B00000000A1", identify.attr("macaddress"));
		assertEquals("1", identify.attr("endpoint"));
	}

	@Test
	public void addFoundDeviceSendsAddDeviceSavesItAndDropsItFromTheJoiningList() throws Exception {
		app.connect();
		long before = session.getDeviceDao().count();
		LeftEquipmentListOnlineActivity online = openJoiningList();
		View row = online.listAdapter.getView(0, null, (ListView) online.findViewById(R.id.item_list));
		// The settings button starts EquipmentAddActivity for a result, with the device in its
		// intent.
		row.findViewById(R.id.btn_setting).performClick();
		Intent intent = shadowOf(online).getNextStartedActivityForResult().intent;
		final EquipmentAddActivity add = Robolectric.buildActivity(EquipmentAddActivity.class, intent).setup().get();
		EditText name = (EditText) add.findViewById(R.id.id_add_equipment_name);
		// The name field starts with the device's default type name.
		assertEquals("单键开关", name.getText().toString());
		name.setText("走廊灯");
		AlertDialog areas = pickArea(add, "厨房");
		assertEquals("厨房", StandIns.text(add, R.id.tv_area_belong));
		assertFalse(areas.isShowing());

		// Both the click and the push happen while this thread holds box's lock, so any box code
		// synchronised on the same object waits until both are done.
		synchronized (box) { // 添加应答之前先到一条设备数值推送
			add.findViewById(R.id.btn_finish).performClick();
			box.pushDeviceValue(20, 60, 0);
		}
		// The add screen finishes only after the add succeeds.
		StandIns.await("device added", new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertEquals("设备添加成功", ShadowToast.getTextOfLatestToast());
		// The new device's id is expected to be the previous row count plus one; for example 3
		// rows before gives id 4.
		long id = before + 1;
		GatewayBox.Command cmd = box.awaitCommand("AddDevice", 1000);
		// The kitchen room picked above is sent as room id 5.
		assertEquals("5", cmd.attr("roomid"));
		assertEquals("00124B00000000A1", box.attr("device", id, "macaddress"));
		assertEquals("走廊灯", box.name("device", id));
		Device saved = session.getDeviceDao().load(id);
		assertEquals("走廊灯", saved.getName());
		// Type 101 is saved with the device.
		assertEquals(Integer.valueOf(101), saved.getType());

		// 功能 > 灯光 列出新设备
		FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class,
				new Intent(app, FragmentTabActivity.class).putExtra("selection", 2)).setup().get();
		// Lets the lighting tab load before its texts are read.
		ShadowLooper.idleMainLooper();
		assertTrue(StandIns.texts(tabs.getWindow().getDecorView()).contains("走廊灯"));

		// Feeding the add screen's result back removes the added device from the joining list.
		shadowOf(online).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals(0, online.listAdapter.getCount());
	}

	@Test
	public void addCameraFromSearchSavesItOnceAndMonitorTabListsIt() throws Exception {
		startBridgeService();
		// Two cameras differing in MAC, name, id and port, so the search list has two rows.
		NativeCaller.addCamera(0, "00:11:22:33:44:55", "IPCAM", "VSTC123456ABCDE", "127.0.0.1", 81);
		NativeCaller.addCamera(0, "00:11:22:33:44:56", "IPCAM2", "VSTC654321EDCBA", "127.0.0.1", 82);
		CameraAddActivity cam = searchCameras(2);
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, found.getListView().getAdapter().getCount());
		// Picking row 1 fills the form from the second camera, with admin as the default user
		// name.
		shadowOf(found).clickOnItem(1);
		assertEquals("VSTC654321EDCBA", StandIns.text(cam, R.id.tv_camera_id));
		assertEquals("admin", StandIns.text(cam, R.id.et_camera_username));
		fillCamera(cam, "门口", "888888");
		pickArea(cam, "客厅");
		cam.findViewById(R.id.btn_finish).performClick();
		assertEquals(cam.getString(R.string.equip_add_success), ShadowToast.getTextOfLatestToast());
		assertTrue(cam.isFinishing());
		Camera saved = session.getCameraDao().loadAll().get(0);
		assertEquals("VSTC654321EDCBA", saved.getEquip_id());
		// The living room picked here is saved as room id 4.
		assertEquals(Long.valueOf(4), saved.getRoom_id());
		assertEquals("888888", saved.getPassword());

		FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class,
				new Intent(app, FragmentTabActivity.class).putExtra("selection", 1)).setup().get();
		ListView monitors = (ListView) tabs.findViewById(R.id.item_list);
		// The monitor tab reads the camera from the database.
		assertEquals(1, monitors.getAdapter().getCount());
		assertEquals("门口", ((Camera) monitors.getAdapter().getItem(0)).getName());

		// 同一摄像头ID再存一次: 不重复
		CameraAddActivity again = searchCameras(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		fillCamera(again, "门口2", "888888");
		pickArea(again, "客厅");
		again.findViewById(R.id.btn_finish).performClick();
		// A second save with the same camera id is refused and leaves one row.
		assertEquals(cam.getString(R.string.equip_add_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(1, session.getCameraDao().count());

		// 搜索中离开界面: 3 秒后不再弹出结果框
		ActivityController<CameraAddActivity> left = Robolectric.buildActivity(CameraAddActivity.class).setup();
		left.get().findViewById(R.id.btn_search).performClick();
		AlertDialog searching = ShadowAlertDialog.getLatestAlertDialog();
		// Destroying the screen during a search must stop the pending result dialog.
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// After three seconds the latest dialog is still the searching one.
		assertSame(searching, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cameraWithEmptyNameAreaOrPasswordSavesNothing() throws Exception {
		startBridgeService();
		NativeCaller.addCamera(0, "00:11:22:33:44:55", "IPCAM", "VSTC123456ABCDE", "127.0.0.1", 81);
		CameraAddActivity cam = searchCameras(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// 选中后密码为空
		fillCamera(cam, "门口", "");
		pickArea(cam, "客厅");
		// With an empty password nothing is saved and the screen stays open.
		cam.findViewById(R.id.btn_finish).performClick();
		fillCamera(cam, "", "888888");
		// An empty name is refused the same way.
		cam.findViewById(R.id.btn_finish).performClick();
		// A fresh screen with no area picked is the third refused case.
		CameraAddActivity noArea = searchCameras(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		fillCamera(noArea, "门口", "888888");
		noArea.findViewById(R.id.btn_finish).performClick();
		assertFalse(cam.isFinishing() || noArea.isFinishing());
		assertEquals(0, session.getCameraDao().count());
	}

	/** 主界面侧边菜单 > 添加设备 */
	private LeftEquipmentAddActivity openAddMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The side-menu entry starts LeftEquipmentAddActivity, which is built from the intent
		// StandIns.started returns.
		main.findViewById(R.id.tv_adddevice).performClick();
		return Robolectric.buildActivity(LeftEquipmentAddActivity.class,
				StandIns.started(LeftEquipmentAddActivity.class)).setup().get();
	}

	/** 入网列表: 确认允许入网, 倒计时进行, 替身通告的设备出现在列表中 */
	private LeftEquipmentListOnlineActivity openJoiningList() throws Exception {
		LeftEquipmentAddActivity menu = openAddMenu();
		clickGrid(menu, 5);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		final LeftEquipmentListOnlineActivity online = Robolectric.buildActivity(LeftEquipmentListOnlineActivity.class,
				intent).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(online.getString(R.string.left_equip_allow_net_in),
				StandIns.text(prompt.getWindow().getDecorView(), R.id.tv_prompt_content));
		// Confirming permission opens a countdown dialog and asks the box to permit joining.
		prompt.findViewById(R.id.btn_ok).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		TextView second = (TextView) progress.findViewById(R.id.tv_second);
		// Five seconds of main-looper time bring the countdown text to 55.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("55", second.getText().toString());
		assertEquals("PermitJoinNet", box.awaitCommand("PermitJoinNet", 5000).func);
		// The device the box announces must appear as the only row.
		StandIns.await("joining device", new Callable<Boolean>() {
			public Boolean call() {
				return online.listAdapter.getCount() == 1;
			}
		});
		return online;
	}

	private void startBridgeService() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service = shadowOf(main).getNextStartedService();
		// MainActivity starts several services; started intents are popped until BridgeService's
		// appears.
		while (!BridgeService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(main).getNextStartedService();
		}
		// Only create() is run, which is enough for the camera screens to use the service.
		Robolectric.buildService(BridgeService.class, service).create();
	}

	/** 搜索: 替身在自己的线程上报出摄像头, 3 秒后列出 */
	private CameraAddActivity searchCameras(final int expected) throws Exception {
		final CameraAddActivity cam = Robolectric.buildActivity(CameraAddActivity.class).setup().get();
		cam.findViewById(R.id.btn_search).performClick();
		// The search results adapter is private, so it is read by reflection.
		final SearchListAdapter found = ReflectionHelpers.getField(cam, "listAdapter");
		StandIns.await("search results", new Callable<Boolean>() {
			public Boolean call() {
				return found.getCount() >= expected;
			}
		});
		// Idling three seconds lets the screen show its result dialog.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return cam;
	}

	private static void fillCamera(CameraAddActivity cam, String name, String password) {
		((EditText) cam.findViewById(R.id.et_equipment_name)).setText(name);
		((EditText) cam.findViewById(R.id.et_camera_password)).setText(password);
	}

	/** 所属区域对话框里点一个房间后关闭 */
	private static AlertDialog pickArea(Activity activity, String room) {
		activity.findViewById(R.id.rl_area_equipment_belong).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.item_list);
		ListAdapter adapter = list.getAdapter();
		// Every row whose title matches is clicked; a name with no row leaves the area unset.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (room.equals(StandIns.text(v, R.id.item_title))) {
				v.performClick();
			}
		}
		ShadowLooper.idleMainLooper();
		// Finish closes the dialog, and the idles let both clicks' posted work run.
		dialog.findViewById(R.id.btn_finish).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** 点网格的一项, 返回随之打开的界面 */
	private static Class<?> clickGrid(Activity menu, int position) {
		GridView grid = (GridView) menu.findViewById(R.id.category_gridview);
		// The row view is built fresh and the position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return started(menu);
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Class<?> started(Activity from) {
		// Pops the next started intent, so repeated calls see each started screen once; null means
		// nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// A class name that cannot be loaded fails the test as an AssertionError.
			return next == null ? null : Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
