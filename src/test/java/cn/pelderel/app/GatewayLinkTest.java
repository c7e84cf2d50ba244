/*
 * Drives the gateway linking screens and the background service of the app against a local gateway
 * box and account server, and checks both what the app stores and the commands the box receives.
 * Each test starts and resets the box in setUp and disconnects the app in tearDown, so no test
 * inherits a connection or box state. The tests cover first-run search and link, linking with a
 * typed id and IP, starting with a saved box, clock check and sync with a local rename, and the
 * two relay transports. Every wait on asynchronous work goes through StandIns.await with a
 * condition; awaitDialog and checkTime wrap the dialog waits.
 */
package cn.pelderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.pelderel.app.bean.Device;
import cn.pelderel.app.service.PelderelService;
import cn.pelderel.app.ui.GatewayGuideActivity;
import cn.pelderel.app.ui.GatewayManageActivity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.stubs.account.AccountServer;
import cn.pelderel.stubs.gateway.GatewayBox;

/**
 * Gateway link jobs against the gateway stand-in on 127.0.0.1: first-run search and link, start
 * with a saved box, gateway management, and the two relay paths.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayLinkTest {

	/**
	 * Started and reset before every test; its commands, device ids and clock are what the
	 * assertions compare against.
	 */
	private GatewayBox box;
	private AppContext app;

	/**
	 * Reset comes after start, so a box carried over from an earlier test begins from its initial
	 * state again.
	 */
	@Before
	public void setUp() {
		box = GatewayBox.start();
		box.reset();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		app.disConnect();
	}

	/**
	 * No StandIns.box call here, so creating the service is expected to open the guide screen. The
	 * saved-box test below expects MainActivity instead.
	 */
	@Test
	public void firstRunSearchesLinksImportsAndRegistersTheBox() throws Exception {
		StandIns.wifi(app, true);
		AccountServer account = AccountServer.start().useAsProxy();
		String uuid = account.addUser("13900000004", "secret", "link").uuid;
		app.setProperty("user_uuid", uuid);
		Robolectric.buildService(PelderelService.class).create();
		Intent guideIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(GatewayGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

		final GatewayGuideActivity guide = Robolectric.buildActivity(GatewayGuideActivity.class, guideIntent).setup().get();
		guide.findViewById(R.id.btn_next).performClick();
		guide.findViewById(R.id.btn_search).performClick();
		// Passing null as previous accepts any showing dialog that holds the item list.
		final AlertDialog list = awaitDialog(R.id.item_list, null);
		ListView items = (ListView) list.findViewById(R.id.item_list);
		assertEquals(GatewayBox.MAC, ((Map<?, ?>) items.getAdapter().getItem(0)).get("item_title"));
		// Picking the first row is what stores the box IP in the pelderel_box_ip property checked
		// next.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		assertEquals(GatewayBox.IP, app.getProperty("pelderel_box_ip"));

		guide.findViewById(R.id.btn_link).performClick();
		// The guide activity finishing is the signal that linking is done.
		StandIns.await("link", new Callable<Boolean>() {
			public Boolean call() {
				return guide.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast(guide.getString(R.string.msg_gateway_load_success)));
		// The import must copy one local device per device id the box holds.
		assertEquals(box.ids("device").size(), AppContext.getDaoSession(app).getDeviceDao().count());
		// After the import the app must send ReportMac over the LAN within 5000 ms.
		GatewayBox.Command report = box.awaitCommand("ReportMac", 5000);
		assertEquals(GatewayBox.MAC, report.attr("mac"));
		assertEquals("lan", report.via);
		final AccountServer acc = account;
		final String id = uuid;
		StandIns.await("box registration", new Callable<Boolean>() {
			public Boolean call() {
				List<String> boxes = acc.boxes(id);
				// A registered entry starts with the MAC followed by "|". Anything after the bar
				// is not checked.
				return !boxes.isEmpty() && boxes.get(0).startsWith(GatewayBox.MAC + "|");
			}
		});
	}

	/**
	 * Filling in the id and IP fields replaces search: the link button alone must still link and
	 * report the MAC.
	 */
	@Test
	public void linkWithATypedGatewayIdAndIp() throws Exception {
		StandIns.wifi(app, true);
		final GatewayGuideActivity guide = Robolectric.buildActivity(GatewayGuideActivity.class).setup().get();
		((EditText) guide.findViewById(R.id.et_gateway_id)).setText(GatewayBox.MAC);
		((EditText) guide.findViewById(R.id.et_gateway_ip)).setText(GatewayBox.IP);
		guide.findViewById(R.id.btn_link).performClick();
		StandIns.await("link", new Callable<Boolean>() {
			public Boolean call() {
				return guide.isFinishing();
			}
		});
		assertEquals(GatewayBox.MAC, box.awaitCommand("ReportMac", 5000).attr("mac"));
	}

	@Test
	public void startWithSavedBoxFetchesRootConfigAndReportsMac() throws Exception {
		StandIns.wifi(app, true);
		StandIns.box(app);
		Robolectric.buildService(PelderelService.class).create();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Root config counts as loaded only when both hold: root_version equals the box version as
		// a string, and the device counts match.
		StandIns.await("root config", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(box.version()).equals(app.getProperty("root_version"))
						&& AppContext.getDaoSession(app).getDeviceDao().count() == box.ids("device").size();
			}
		});
		Device light = AppContext.getDaoSession(app).getDeviceDao().load(1L);
		assertEquals(box.name("device", 1), light.getName());
		// Advances the main looper by 3 seconds, so any work posted for that span runs before the
		// ReportMac wait.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(GatewayBox.MAC, box.awaitCommand("ReportMac", 5000).attr("mac"));
	}

	@Test
	public void gatewayManagementChecksAndSyncsTheClockAndRenamesLocally() throws Exception {
		StandIns.wifi(app, true);
		StandIns.box(app);
		app.connect();
		// Month 0 is January, so the box clock reads 2020-01-01 12:00 in the local zone. The
		// prefix check "2020-01-01 12:0" below allows up to nine minutes of drift.
		box.setClock(new GregorianCalendar(2020, 0, 1, 12, 0).getTimeInMillis());
		GatewayManageActivity manage = Robolectric.buildActivity(GatewayManageActivity.class).setup().get();
		TextView name = (TextView) manage.findViewById(R.id.tv_gateway_name);
		assertEquals(GatewayBox.MAC, name.getText().toString());

		AlertDialog time = checkTime(manage, null);
		assertTrue(StandIns.text(time.getWindow().getDecorView(), R.id.tv_gateway_time).startsWith("2020-01-01 12:0"));
		time.findViewById(R.id.btn_proofread).performClick();
		StandIns.await("sync", new Callable<Boolean>() {
			public Boolean call() {
				return "校对成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After sync, the box clock must be within 60 s of the test's own clock.
		assertTrue(Math.abs(box.clock() - System.currentTimeMillis()) < 60000);

		manage.findViewById(R.id.btn_edit_name).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.et_input_name)).setText("客厅网关");
		// Only the app side is checked: the label text and the pelderel_box_name property.
		rename.findViewById(R.id.btn_ok).performClick();
		assertEquals("客厅网关", name.getText().toString());
		assertEquals("客厅网关", app.getProperty("pelderel_box_name"));
	}

	@Test
	public void remoteCommandsTravelInDataPkgOverRelayTcpAndUdp() throws Exception {
		StandIns.box(app);
		GatewayManageActivity manage = Robolectric.buildActivity(GatewayManageActivity.class).setup().get();
		// Wi-Fi, but the box is not on this LAN: relay TCP
		StandIns.wifi(app, true);
		// Wi-Fi is on, but the box is off this LAN, so the command must go by TCP relay.
		box.setOnLan(false);
		app.connect();
		AlertDialog first = checkTime(manage, null);
		assertRelayed("relay-tcp");
		// Disconnecting before switching to mobile data makes the next connect choose its
		// transport anew.
		app.disConnect();
		// mobile data: relay UDP
		StandIns.wifi(app, false);
		app.connect();
		// The first dialog is passed as previous, so the wait cannot return the stale dialog from
		// the TCP step.
		checkTime(manage, first);
		assertRelayed("relay-udp");
	}

	/**
	 * Checks only the newest command the box received. If nothing was received, indexing the empty
	 * list throws.
	 */
	private void assertRelayed(String via) {
		List<GatewayBox.Command> got = box.received();
		GatewayBox.Command last = got.get(got.size() - 1);
		assertEquals("GetTime", last.func);
		assertEquals(via, last.via);
		assertEquals(GatewayBox.MAC, last.boxMac);
	}

	/** Taps the time check and waits for the dialog with the gateway's time. */
	private AlertDialog checkTime(GatewayManageActivity manage, AlertDialog previous) throws Exception {
		manage.findViewById(R.id.ll_gateway_time_proofread).performClick();
		AlertDialog dialog = awaitDialog(R.id.tv_gateway_time, previous);
		assertTrue(StandIns.text(dialog.getWindow().getDecorView(), R.id.tv_gateway_time).length() > 0);
		return dialog;
	}

	/** Waits for a shown dialog, other than previous, that holds the view id. */
	private static AlertDialog awaitDialog(final int id, final AlertDialog previous) throws Exception {
		// Re-reads the latest dialog after the wait. The result is right only if no newer dialog
		// opens in between.
		StandIns.await("dialog", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d != previous && d.isShowing() && d.findViewById(id) != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

}
