/*
 * Each test starts from a fresh import of the bundled root document and then reads the resulting
 * tables through one shared DaoSession, either through the generated DAOs or through DBClient
 * helpers. The first test checks row counts and parent links, then the version rule. Reparsing the
 * same version keeps local edits, a new version whose import fails leaves root_version at "1", and
 * a new version that imports cleanly replaces the data. The other tests cover DBClient's device
 * total, next-id and value-update rules. ds.clear() comes before any read that must hit the
 * database rather than entities the session already holds.
 */
package cn.pelderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.bean.Action;
import cn.pelderel.app.bean.Camera;
import cn.pelderel.app.bean.Condition;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.dao.ConditionDao;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.FunctionDao;
import cn.pelderel.app.xmlutil.RootXmlParser;

/**
 * The data layer: importing the bundled root document (res/raw/root.xml) through RootXmlParser,
 * and the DBClient rules that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private AppContext app;
	private DaoSession ds;

	@Before
	public void importRoot() {
		// The cast requires the application that Robolectric builds from the manifest to be
		// AppContext.
		app = (AppContext) RuntimeEnvironment.getApplication();
		// The import runs before every test, so each test starts from the counts asserted in the
		// first test.
		RootXmlParser.testParseRoot(app);
		// DBClient is handed this same session, so an entity loaded once may be served from the
		// session's cache until ds.clear() is called.
		ds = AppContext.getDaoSession(app);
	}

	@Test
	public void rootImportFillsEveryTableWithParentsAndNames() throws Exception {
		assertEquals("1", app.getProperty("root_version"));
		assertEquals(7, ds.getDistrictDao().count());
		assertEquals(21, ds.getDeviceDao().count());
		assertEquals(21, ds.getFunctionDao().count());
		assertEquals(3, ds.getPatternDao().count());
		assertEquals(5, ds.getActionDao().count());
		assertEquals(2, ds.getConditionDao().count());
		assertEquals(1, ds.getStatusDao().count());
		assertEquals(1, ds.getVersionDao().count());
		// The equipment-type count of 39 is asserted again after each reimport below, so that
		// table is expected to stay the same across versions.
		assertEquals(39, ds.getEquipTypeDao().count());

		// building 1 > floor 3 > room 6 > device 14 > its function
		assertEquals(Long.valueOf(0), ds.getDistrictDao().load(1L).getParent_id());
		District floor = ds.getDistrictDao().load(3L);
		assertEquals(Long.valueOf(1), floor.getParent_id());
		assertEquals("二楼", floor.getName());
		District room = ds.getDistrictDao().load(6L);
		assertEquals(Long.valueOf(3), room.getParent_id());
		assertEquals(Integer.valueOf(3), room.getRoomType());
		assertEquals(4, DBClient.getDistrictList(ds, 3).size());
		Device sensor = DBClient.getDevice(ds, 14L);
		assertEquals("人体感应", sensor.getName());
		assertEquals(Long.valueOf(6), sensor.getParent_id());
		assertEquals(Integer.valueOf(20), sensor.getType());
		// Room 6, the sensor's parent, holds four devices.
		assertEquals(4, DBClient.getRoomDeviceList(ds, 6L).size());
		assertEquals("开关", ds.getFunctionDao().queryBuilder()
				.where(FunctionDao.Properties.Parent_id.eq(14L)).unique().getName());
		// These three device rows share one MAC address. The same three make getTotalDevice count
		// 19 for 21 rows in the next test.
		assertEquals(3, DBClient.getPanelKeyList(ds, "00124B0000000004").size());

		// scene 1: set, wait, set; its room's scenes; the event's if and its set
		List<Action> actions = DBClient.getActionsByParentId(ds, 1L);
		assertEquals(3, actions.size());
		// Index 1 is the middle action of the three, the wait: type 1 with value 2.
		assertEquals(Integer.valueOf(1), actions.get(1).getType());
		assertEquals(Integer.valueOf(2), actions.get(1).getValue());
		Pattern scene = DBClient.getPattern(ds, 1L);
		assertEquals("回家", scene.getName());
		assertEquals(Long.valueOf(4), scene.getRoomid());
		// Two of the three patterns come back for argument 0; the event checked next has esType 1.
		assertEquals(2, DBClient.getPatternList(ds, 0).size());
		Pattern event = DBClient.getPattern(ds, 3L);
		assertEquals(Integer.valueOf(1), event.getEsType());
		assertTrue(event.getEnable());
		List<Condition> conditions = ds.getConditionDao().queryBuilder()
				.orderAsc(ConditionDao.Properties.CType).list();
		assertEquals(Long.valueOf(3), conditions.get(0).getParent_id());
		assertEquals("eq", conditions.get(0).getOp());
		assertEquals(conditions.get(0).getRelation_id(), conditions.get(1).getParent_id());
		// The pattern's to-many query returns only the condition whose parent is the pattern
		// itself, not the chained one.
		List<Condition> eventIfs = ds.getConditionDao()._queryPattern_ConditionList(3L);
		assertEquals(1, eventIfs.size());
		assertEquals(conditions.get(0).getId(), eventIfs.get(0).getId());

		// the same version again changes nothing: a local edit survives
		DBClient.setDeviceValue(ds, sensor, 3);
		// Both local edits are made before reimporting the same version 1. The reads after
		// ds.clear() show that neither was overwritten.
		DBClient.delPattern(ds, 2L);
		RootXmlParser.testParseRoot(app);
		ds.clear();
		assertEquals(Integer.valueOf(3), DBClient.getDevice(ds, 14L).getValue());
		assertEquals(2, ds.getPatternDao().count());
		assertEquals(39, ds.getEquipTypeDao().count());

		// a new version whose import fails (one device id twice) is not kept as imported
		RootXmlParser.parseRoot("<root><version value=\"2\"/><room id=\"3\"><device id=\"9\"/><device id=\"9\"/>"
				+ "</room></root>", app);
		assertEquals("1", app.getProperty("root_version"));

		// a new version rebuilds every table from the new document
		RootXmlParser.parseRoot("<root><version value=\"2\"/><building id=\"1\" name=\"41\">"
				+ "<floor id=\"2\" name=\"42\"><room id=\"3\" name=\"43\"><device id=\"9\" name=\"44\""
				+ " macaddress=\"M\" type=\"50\" endpoint=\"1\" value=\"1\"/></room></floor></building>"
				+ "<schedule id=\"5\" mode=\"1\" interval=\"2\" year=\"2025\" day=\"15\" week=\"0\"/></root>", app);
		ds.clear();
		assertEquals("2", app.getProperty("root_version"));
		assertEquals(3, ds.getDistrictDao().count());
		assertEquals(1, ds.getDeviceDao().count());
		assertEquals("D", DBClient.getDevice(ds, 9L).getName());
		Pattern schedule = DBClient.getPattern(ds, 5L);
		assertEquals(1, ds.getPatternDao().count());
		assertEquals(Integer.valueOf(2), schedule.getInterval());
		assertEquals(Integer.valueOf(2025), schedule.getYear());
		assertEquals(Integer.valueOf(15), schedule.getDay());
		assertEquals(39, ds.getEquipTypeDao().count());
	}

	@Test
	public void totalCountsAPanelOncePerMacPlusCameras() {
		// 21 device rows, three of them the keys of one panel
		assertEquals(19, DBClient.getTotalDevice(ds));
		assertTrue(DBClient.saveCamera(ds, camera("VSTC-1")) > 0);
		assertTrue(DBClient.saveCamera(ds, camera("VSTC-2")) > 0);
		// Each saved camera adds one to the total: 19 + 2 = 21.
		assertEquals(21, DBClient.getTotalDevice(ds));
	}

	@Test
	public void nextIdFollowsTheHighestId() {
		// The next id is the highest existing id plus one. Devices reach 21, giving 22. Districts
		// reach 7, giving 8. No cameras exist, giving 1.
		assertEquals(Long.valueOf(22), DBClient.getNextId(ds, DBClient.DEVICE));
		assertEquals(Long.valueOf(8), DBClient.getNextId(ds, DBClient.DISTRICT));
		assertEquals(Long.valueOf(1), DBClient.getNextId(ds, DBClient.CAMERA));
		DBClient.delDevice(ds, DBClient.getDevice(ds, 21L));
		// After device 21 is deleted the highest id is 20, so the next id falls back to 21 rather
		// than counting on.
		assertEquals(Long.valueOf(21), DBClient.getNextId(ds, DBClient.DEVICE));
		// a scene saved locally takes the id that SetScene sent (max + 1)
		Pattern p = new Pattern();
		p.setName("s");
		p.setEsType(0);
		// savePattern returns the id it assigned, which equals what getNextId reports just before
		// the save.
		assertEquals(DBClient.getNextId(ds, DBClient.PATTERN).longValue(), DBClient.savePattern(ds, p));
	}

	@Test
	public void valueUpdatesWriteValueStateAndOpen() {
		// Arguments 3 and 1 become the sensor's value and state, as read back below.
		DBClient.updateSecurityDeviceValue(ds, 14L, 3, 1);
		List<Device> pushed = new ArrayList<Device>();
		pushed.add(reading(1L, 1));
		pushed.add(reading(2L, 50));
		pushed.add(reading(8L, 0));
		// With DEVICE as the type, a value of 1 sets open true (light 1) and 0 sets it false
		// (socket 8). Dimmer 2 at 50 leaves open null.
		DBClient.updateDeviceList(ds, pushed, DBClient.DEVICE);
		ds.clear();
		Device sensor = DBClient.getDevice(ds, 14L);
		assertEquals(Integer.valueOf(3), sensor.getValue());
		assertEquals(Integer.valueOf(1), sensor.getState());
		assertEquals(Integer.valueOf(1), DBClient.getDevice(ds, 1L).getValue());
		assertTrue(DBClient.getDevice(ds, 1L).getOpen());
		assertEquals(Integer.valueOf(50), DBClient.getDevice(ds, 2L).getValue());
		assertNull(DBClient.getDevice(ds, 2L).getOpen());
		assertFalse(DBClient.getDevice(ds, 8L).getOpen());
		// The raw query checks the stored column, not entity fields: only light 1 may have open =
		// 1.
		Cursor c = ds.getDatabase().rawQuery("select count(*) from DEVICE where open = 1", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}

	/**
	 * The cameras are placed in room 4, with the equipment id also used as the name. Each call
	 * here passes a different id.
	 */
	private static Camera camera(String equipId) {
		Camera camera = new Camera();
		camera.setName(equipId);
		camera.setEquip_id(equipId);
		camera.setRoom_id(4L);
		return camera;
	}

	/**
	 * Builds a device that carries only an id and a value, in the shape updateDeviceList receives
	 * from a push.
	 */
	private static Device reading(Long id, int value) {
		Device d = new Device(id);
		d.setValue(value);
		return d;
	}
}
