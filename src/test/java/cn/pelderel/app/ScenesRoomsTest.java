package cn.pelderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.ui.AreaAddActivity;
import cn.pelderel.app.ui.AreaEquipmentListActivity;
import cn.pelderel.app.ui.SceneActionAddActivity;
import cn.pelderel.app.ui.SceneLinkActionAddActivity;
import cn.pelderel.app.ui.SettingActivity;
import cn.pelderel.app.ui.TempSceneCreateActivity;
import cn.pelderel.app.ui.fragment.FragmentTabActivity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.app.widget.IconGridView;
import cn.pelderel.app.widget.pulltorefresh.PullToRefreshGridView;
import cn.pelderel.app.xmlutil.RootXmlParser;
import cn.pelderel.stubs.gateway.GatewayBox;

/**
 * Scenes, rooms and floors against the gateway and account stand-ins: the scene and area tabs,
 * creating a scene, adding a room and the floors part of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesRoomsTest {

	private GatewayBox box;
	private AppContext app;
	/**
	 * Local database, checked to agree with the box after each change.
	 */
	private DaoSession session;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		app = (AppContext) RuntimeEnvironment.getApplication();
		box = StandIns.box(app);
		StandIns.wifi(app, true);
		// Fills the local database with the box's scenes, rooms and floors, which the tabs then
		// list.
		RootXmlParser.parseRoot(box.rootDocument(), app);
		session = AppContext.getDaoSession(app);
		app.connect();
		// The list is static and outlives each activity, so it must be emptied per test; the
		// creation test also checks it is empty after saving.
		SceneActionAddActivity.sceneitem.clear();
	}

	@After
	public void tearDown() {
		app.disConnect();
	}

	@Test
	public void scenesRunCloseOtherFirstPinDeleteAndPullRefreshesMarks() throws Exception {
		// Position 0 in the main grid opens the scene tab.
		FragmentTabActivity tabs = openTab(0);
		PullToRefreshGridView pull = (PullToRefreshGridView) tabs.findViewById(R.id.category_gridview);
		final GridView grid = pull.getRefreshableView();
		assertEquals("回家", title(grid, 0));
		assertEquals("离家", title(grid, 1));

		// click only idles the main looper, while the mark depends on the box's reply, hence
		// awaitMark.
		click(grid, 0);
		awaitMark(grid, 0, true);
		assertEquals("true", box.attr("scene", 1, "enable"));

		// 同一房间里已运行的"回家"先被关闭
		click(grid, 1);
		awaitMark(grid, 1, true);
		awaitMark(grid, 0, false);
		assertEquals("false", box.attr("scene", 1, "enable"));
		assertEquals("true", box.attr("scene", 2, "enable"));
		// The command log must show scene 1 closed before scene 2 runs; the log itself is the
		// failure message, so a failure shows the whole sequence.
		assertTrue(box.received().toString(), indexOf("CloseScene", 1) < indexOf("ExecScene", 2));

		// Clicking a running scene closes it: the mark clears, the close toast shows and the box
		// stores enable false.
		click(grid, 1);
		awaitMark(grid, 1, false);
		assertEquals(app.getString(R.string.msg_scene_close_success), ShadowToast.getTextOfLatestToast());
		assertEquals("false", box.attr("scene", 2, "enable"));

		// 另一部手机运行了"回家"; 下拉后标记刷新
		StandIns.otherPhone("<write func=\"ExecScene\" id=\"1\" />");
		// Another client's ExecScene changes only the box; the mark stays off until a pull refresh
		// reloads it.
		assertFalse(mark(grid, 0));
		pull.doPullRefreshing(true, 0);
		awaitMark(grid, 0, true);

		// 置顶"离家"
		longClick(grid, 1);
		// Pinning moves 离家 to position 0 and stores top in its Pattern row, id 2.
		operate(R.id.tv_operate_top);
		assertEquals("离家", title(grid, 0));
		assertTrue(session.getPatternDao().load(2L).getTop());

		// 删除"回家"
		longClick(grid, 1);
		// After the pin, 回家 sits at position 1, which is why the long click targets 1 again.
		operate(R.id.tv_operate_delete);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		StandIns.await("scene deleted", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		// Deleting removes scene 1 from the box, so attr gives null, and removes its row from the
		// database.
		assertNull(box.attr("scene", 1, "enable"));
		assertNull(session.getPatternDao().load(1L));
	}

	@Test
	public void createSceneWithActionsAndLinkActionSendsSetSceneAndShowsInSceneTab() throws Exception {
		FragmentTabActivity tabs = openTab(0);
		tabs.findViewById(R.id.btn_add).performClick();
		final TempSceneCreateActivity create = open(TempSceneCreateActivity.class);
		// With no name, finishing shows the name prompt; with a name but no room, it shows the
		// room prompt. Validation checks the name first.
		create.findViewById(R.id.btn_finish).performClick();
		assertEquals(app.getString(R.string.msg_scene_name_prompt), ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.et_scene_name)).setText("晚餐");
		create.findViewById(R.id.btn_finish).performClick();
		assertEquals(app.getString(R.string.msg_scene_belong_prompt), ShadowToast.getTextOfLatestToast());
		IconGridView icons = (IconGridView) create.findViewById(R.id.icon_gridView);
		// Two icons; clicking index 1 toasts its image name, the same value later stored as the
		// scene's image.
		assertEquals(2, icons.getAdapter().getCount());
		click(icons, 1);
		assertEquals("entertainment", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.rl_scene_belong).performClick();
		// pickRow with item_title clicks the row and then the dialog's finish button.
		pickRow("餐厅", R.id.item_title);
		assertEquals("餐厅", StandIns.text(create, R.id.tv_scene_belong));

		// 动作: 客厅灯 先拨开关再点行 (列表重绘后仍是打开); 彩灯有亮度条
		create.findViewById(R.id.rl_add_scene_content).performClick();
		SceneActionAddActivity actions = open(SceneActionAddActivity.class);
		actions.findViewById(R.id.btn_add).performClick();
		// pickRow returns the matched row view, so the seekbar's visibility can be checked on the
		// 彩灯 row.
		assertEquals(View.VISIBLE, pickRow("彩灯", R.id.rl_seekbar).findViewById(R.id.rl_seekbar).getVisibility());
		pickRow("客厅灯", R.id.cb_switch);
		pickRow("客厅灯", R.id.rl_item);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_finish).performClick();
		// Only the 客厅灯 pick became an action, so the list holds one entry.
		assertEquals(1, ((ListView) actions.findViewById(R.id.item_list)).getAdapter().getCount());
		actions.findViewById(R.id.btn_finish).performClick();
		// These activities are built separately, so the finished screen's result has to be handed
		// across by hand.
		returnResult(create, actions);

		// 联动: 插座
		create.findViewById(R.id.rl_link_action).performClick();
		SceneLinkActionAddActivity link = open(SceneLinkActionAddActivity.class);
		ListView devices = (ListView) link.findViewById(R.id.item_list);
		// Clicks every row titled 插座; the loop does not stop at the first match.
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			View v = devices.getAdapter().getView(i, null, devices);
			if ("插座".equals(StandIns.text(v, R.id.item_title))) {
				devices.performItemClick(v, i, i);
			}
		}
		link.findViewById(R.id.btn_finish).performClick();
		returnResult(create, link);

		create.findViewById(R.id.btn_finish).performClick();
		StandIns.await("scene created", new Callable<Boolean>() {
			public Boolean call() {
				return create.isFinishing();
			}
		});
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Both chosen devices appear as set elements in the one SetScene command. The new scene
		// gets id 4, room 7 (the 餐厅 picked earlier) and the image name toasted by the icon grid.
		String cmd = box.awaitCommand("SetScene", 1000).xml;
		assertTrue(cmd, cmd.contains("<set deviceid=\"1\" funid=\"0\" value=\"1\"")
				&& cmd.contains("<set deviceid=\"8\" funid=\"0\" value=\"0\""));
		assertEquals("晚餐", box.name("scene", 4));
		assertEquals("7", box.attr("scene", 4, "roomid"));
		assertEquals("entertainment", box.attr("scene", 4, "image"));
		Pattern saved = session.getPatternDao().load(4L);
		assertEquals("晚餐", saved.getName());
		assertEquals(Long.valueOf(7), saved.getRoomid());
		// Saving empties the static action list.
		assertTrue(SceneActionAddActivity.sceneitem.isEmpty());

		// A freshly opened scene tab lists the new scene first.
		GridView grid = ((PullToRefreshGridView) openTab(0).findViewById(R.id.category_gridview)).getRefreshableView();
		assertEquals("晚餐", title(grid, 0));
	}

	@Test
	public void areaTabPagesRoomsAndFloorsPinsDeletesAndListsRoomDevices() throws Exception {
		// Position 3 in the main grid opens the area tab.
		FragmentTabActivity tabs = openTab(3);
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		// Three pages: every room, then each floor's rooms.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("[客厅, 厨房, 书房, 餐厅]", titles(roomGrid(pager, 0)));
		assertEquals("[客厅, 厨房]", titles(roomGrid(pager, 1)));
		assertEquals("[书房, 餐厅]", titles(roomGrid(pager, 2)));

		final GridView all = roomGrid(pager, 0);
		// Pinning the fourth room, 餐厅, moves it to the front; the others keep their order.
		longClick(all, 3);
		operate(R.id.tv_operate_top);
		assertEquals("[餐厅, 客厅, 厨房, 书房]", titles(all));

		// After the pin, position 2 is 厨房. Its DeleteRoom carries floorid 2, and room 5 then
		// disappears from both box and database.
		longClick(all, 2);
		operate(R.id.tv_operate_delete);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		StandIns.await("room deleted", new Callable<Boolean>() {
			public Boolean call() {
				return all.getAdapter().getCount() == 3;
			}
		});
		assertEquals("[餐厅, 客厅, 书房]", titles(all));
		assertEquals("2", box.awaitCommand("DeleteRoom", 1000).attr("floorid"));
		assertNull(box.name("room", 5));
		assertNull(session.getDistrictDao().load(5L));

		// Position 1 is now 客厅; its device list opens with 12 rows, 客厅灯 first.
		click(all, 1);
		AreaEquipmentListActivity list = open(AreaEquipmentListActivity.class);
		assertEquals("客厅", StandIns.text(list, R.id.activity_name));
		ListView devices = (ListView) list.findViewById(R.id.item_list);
		assertEquals(12, devices.getAdapter().getCount());
		assertEquals("客厅灯", StandIns.text(devices.getAdapter().getView(0, null, devices), R.id.item_title));
	}

	@Test
	public void addRoomSendsSetRoomAttriAndShowsInAreaTab() throws Exception {
		FragmentTabActivity tabs = openTab(3);
		tabs.findViewById(R.id.btn_add).performClick();
		final AreaAddActivity add = open(AreaAddActivity.class);
		// The floor defaults to 一楼.
		assertEquals("一楼", StandIns.text(add, R.id.tv_area_belong));
		((EditText) add.findViewById(R.id.add_area_name)).setText("车库");
		IconGridView icons = (IconGridView) add.findViewById(R.id.icon_gridView);
		// Ten icons; index 8 is stored as car_garage.
		assertEquals(10, icons.getAdapter().getCount());
		click(icons, 8);
		add.findViewById(R.id.rl_area_belong).performClick();
		// Choosing 二楼 sends floorid 3 and stores parent_id 3 on the new room, id 8.
		pickRow("二楼", R.id.item_title);
		assertEquals("二楼", StandIns.text(add, R.id.tv_area_belong));

		add.findViewById(R.id.btn_finish).performClick();
		StandIns.await("room added", new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertEquals(app.getString(R.string.msg_room_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals("车库", box.name("room", 8));
		assertEquals("car_garage", box.attr("room", 8, "image"));
		assertEquals("3", box.awaitCommand("SetRoomAttri", 1000).attr("floorid"));
		District room = session.getDistrictDao().load(8L);
		assertEquals(Long.valueOf(3), room.getParent_id());

		// tabs is the area tab opened before AreaAddActivity; a pull refresh reloads its first
		// grid, which now starts with 车库.
		PullToRefreshGridView pull = (PullToRefreshGridView) tabs.findViewById(R.id.category_gridview);
		pull.doPullRefreshing(true, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("[车库, 客厅, 厨房, 书房, 餐厅]", titles(pull.getRefreshableView()));
	}

	@Test
	public void addRoomToAFloorTheBoxNoLongerHasShowsFailureAndStaysOpen() throws Exception {
		// Another client removes floor 3 (二楼) in the box only; the local database still has it, so
		// the picker still offers it.
		StandIns.otherPhone("<write func=\"DeleteFloor\" id=\"3\" />");
		AreaAddActivity add = Robolectric.buildActivity(AreaAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_area_name)).setText("车库");
		add.findViewById(R.id.rl_area_belong).performClick();
		pickRow("二楼", R.id.item_title);
		add.findViewById(R.id.btn_finish).performClick();
		// The request still goes out with floorid 3; the reply leads to the failure toast, the
		// screen stays open and no room 8 is saved.
		assertEquals("3", box.awaitCommand("SetRoomAttri", 5000).attr("floorid"));
		StandIns.await("failure toast", new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.msg_room_add_failure).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(add.isFinishing());
		assertNull(session.getDistrictDao().load(8L));
	}

	@Test
	public void floorsInSettingsAddRenameAndDeleteConfirmedByTheBox() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Tapping the building row expands three floor rows.
		setting.findViewById(R.id.rl_building_father).performClick();
		final LinearLayout floors = (LinearLayout) setting.findViewById(R.id.ll_building_child);
		assertEquals(3, floors.getChildCount());

		// The new floor, id 8, appears as the third row, so index 2 addresses it for the rename
		// and delete that follow.
		floors.getChildAt(2).findViewById(R.id.ib_building_add).performClick();
		submitName("三楼");
		awaitRows(floors, 4);
		assertEquals("三楼", box.name("floor", 8));
		assertEquals("三楼", session.getDistrictDao().load(8L).getName());

		floors.getChildAt(2).findViewById(R.id.ib_building_edit).performClick();
		submitName("阁楼");
		StandIns.await("floor renamed", new Callable<Boolean>() {
			public Boolean call() {
				return "阁楼".equals(StandIns.text(floors.getChildAt(2), R.id.tv_building_name));
			}
		});
		assertEquals("阁楼", box.name("floor", 8));
		assertEquals("阁楼", session.getDistrictDao().load(8L).getName());

		floors.getChildAt(2).findViewById(R.id.ib_building_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		// Deleting waits for the rows to drop back to three, then floor 8 is gone from box and
		// database.
		awaitRows(floors, 3);
		assertNull(box.name("floor", 8));
		assertNull(session.getDistrictDao().load(8L));
	}

	/** 主界面九宫格进入某个栏目 */
	private static FragmentTabActivity openTab(int selection) throws Exception {
		// The selection is a position in the main category grid; the looper is idled so the tab's
		// fragments have loaded before callers read views.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click((GridView) main.findViewById(R.id.category_gridview), selection);
		FragmentTabActivity tabs = open(FragmentTabActivity.class);
		ShadowLooper.idleMainLooper();
		return tabs;
	}

	private static GridView roomGrid(ViewPager pager, int page) {
		// Setting the page and idling lets the pager create that page's fragment view before its
		// grid is read.
		pager.setCurrentItem(page);
		ShadowLooper.idleMainLooper();
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		return ((PullToRefreshGridView) f.getView().findViewById(R.id.category_gridview)).getRefreshableView();
	}

	private static String title(AdapterView<?> grid, int position) {
		// Builds a fresh row view from the adapter, so it reflects current adapter data even for
		// rows not laid out on screen.
		return StandIns.text(grid.getAdapter().getView(position, null, grid), R.id.item_title);
	}

	private static String titles(GridView grid) {
		// Formats like List.toString, so four rooms give "[客厅, 厨房, 书房, 餐厅]" for direct comparison.
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(title(grid, i));
		}
		return sb.append("]").toString();
	}

	private static boolean mark(GridView grid, int position) {
		// A selected image marks a running scene.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_image).isSelected();
	}

	private static void awaitMark(final GridView grid, final int position, final boolean on) throws Exception {
		StandIns.await("scene mark " + position, new Callable<Boolean>() {
			public Boolean call() {
				return mark(grid, position) == on;
			}
		});
	}

	/**
	 * Position of the first logged command with this func and id, or -1; not static because it
	 * reads box.
	 */
	private int indexOf(String func, long id) {
		for (int i = 0; i < box.received().size(); i++) {
			GatewayBox.Command c = box.received().get(i);
			if (c.func.equals(func) && c.attr("id").equals(String.valueOf(id))) {
				return i;
			}
		}
		return -1;
	}

	private static void click(AdapterView<?> grid, int position) {
		// The position also serves as the row id; idling runs handlers posted by the click.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static void longClick(AdapterView<?> grid, int position) {
		// Calls the listener directly with a null view and no idling; operate idles after the menu
		// item is clicked.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
	}

	private static void operate(int id) {
		// Clicks an item in the menu dialog a long click opened.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 在最新对话框的列表中点标题为 text 的一行 (clickId 为行内响应点击的控件), 再点完成 */
	private static View pickRow(String text, int clickId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.item_list);
		View found = null;
		// Scans every row and keeps the last match; with no match, found stays null and the click
		// below throws NullPointerException.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text.equals(StandIns.text(v, R.id.item_title))) {
				found = v;
			}
		}
		(clickId == R.id.item_title ? found : found.findViewById(clickId)).performClick();
		ShadowLooper.idleMainLooper();
		// Only a title pick confirms the dialog; clicks on inner controls leave it open for more
		// picks, as the scene action dialog needs.
		if (clickId == R.id.item_title) {
			dialog.findViewById(R.id.btn_finish).performClick();
			ShadowLooper.idleMainLooper();
		}
		return found;
	}

	/** 被打开的 cls 界面 */
	private static <T extends Activity> T open(Class<T> cls) throws Exception {
		return Robolectric.buildActivity(cls, StandIns.started(cls)).setup().get();
	}

	/** 结束的 from 把结果交回 to */
	private static void returnResult(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		// Delivers from's result code and intent to to, as if to had started from for a result.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void submitName(String name) {
		// Fills the latest name dialog and confirms without idling; callers await the outcome.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_input_name)).setText(name);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Polls the child count because rows are rebuilt only after the box replies.
	 */
	private static void awaitRows(final ViewGroup rows, final int count) throws Exception {
		StandIns.await("floor rows " + count, new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == count;
			}
		});
	}

}
