/*
 * Drives the account screens under Robolectric against an AccountServer started before each test.
 * Each test builds real activities, types into their fields and clicks, then checks toasts,
 * started activities, app state and what the server recorded. Helpers build on one another: type
 * and click act on single views, login fills and submits the login screen, loggedIn also expects
 * MainActivity to start, and accountManage creates a user, logs in and opens the account screen.
 * whileServerDown sends one step's requests to a port with no listener, so most flows are tried
 * once failing and once succeeding. Native graphics mode gives bitmaps real pixels for the
 * head-image test.
 */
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.pelderel.app.bean.Device;
import cn.pelderel.app.dao.DeviceDao;
import cn.pelderel.app.ui.AccountManageActivity;
import cn.pelderel.app.ui.FeedbackActivity;
import cn.pelderel.app.ui.ForgetPasswordActivity;
import cn.pelderel.app.ui.LoginActivity;
import cn.pelderel.app.ui.MyEquipmentListActivity;
import cn.pelderel.app.ui.RegisterStep1Activity;
import cn.pelderel.app.ui.RegisterStep2Activity;
import cn.pelderel.app.ui.RegisterStep3Activity;
import cn.pelderel.app.ui.fragment.MainActivity;
import cn.pelderel.stubs.account.AccountServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 账号相关的工作：登录、记住密码、自动登录、注册、找回密码、账号管理、意见反馈（对着账号服务器替身） */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Replaced in setUp, so each test has its own server.
	 */
	private AccountServer server;

	@Before
	public void setUp() {
		server = AccountServer.start().useAsProxy();
	}

	// ---- 帮助方法 ----

	private static String newPhone() {
		// An 11-digit number: "139" plus eight zero-padded digits, for example nextInt giving 42
		// yields 13900000042. Random numbers make it unlikely that two tests share an account.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	private static <T extends Activity> T start(Class<T> c) {
		// setup() takes the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(c).setup().get();
	}

	private static void waitForToast(final String text) throws Exception {
		// The condition compares against the latest toast only, so an earlier matching toast does
		// not count.
		await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Object screen, int id, String text) {
		// The screen must be an Activity or an AlertDialog; anything else fails the cast.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((AlertDialog) screen).findViewById(id);
		((EditText) v).setText(text);
	}

	/** 账号服务器连不上时（代理指向没人听的端口）做一步，等它的提示 */
	private void whileServerDown(Runnable step, String toast) throws Exception {
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so HTTP through that proxy port fails.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		step.run();
		waitForToast(toast);
		// Points requests back at the account server for the rest of the test.
		server.useAsProxy();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在登录界面输入账号密码并点击登录 */
	private static LoginActivity login(String phone, String pwd, int... checks) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.login_username, phone);
		type(a, R.id.login_password, pwd);
		// Each extra id names a checkbox to tick before submitting, such as remember-password or
		// auto-login.
		for (int id : checks)
			((CheckBox) a.findViewById(id)).setChecked(true);
		click(a, R.id.btn_login);
		return a;
	}

	private static LoginActivity loggedIn(String phone, String pwd, int... checks) throws Exception {
		// The login screen must also be finishing, so a later start of LoginActivity is a new
		// instance.
		LoginActivity a = login(phone, pwd, checks);
		started(MainActivity.class);
		assertTrue(a.isFinishing());
		return a;
	}

	// ---- 登录 ----

	@Test
	public void logInWithEmptyFieldsWrongAndRightPassword() throws Exception {
		String phone = newPhone();
		AccountServer.Account account = server.addUser(phone, "secret", "Tom");
		LoginActivity a = start(LoginActivity.class);
		// Both fields are still empty, so the account prompt comes before any request.
		click(a, R.id.btn_login);
		assertEquals(a.getString(R.string.login_account_prompt), ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_username, phone);
		click(a, R.id.btn_login);
		assertEquals(a.getString(R.string.login_password_prompt), ShadowToast.getTextOfLatestToast());

		type(a, R.id.login_password, "wrong");
		whileServerDown(() -> click(a, R.id.btn_login), a.getString(R.string.account_request_fail));
		// Same wrong password with the server reachable: the server's rejection is shown and the
		// screen stays open.
		click(a, R.id.btn_login);
		waitForToast("密码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.login_password, "secret");
		click(a, R.id.btn_login);
		started(MainActivity.class);
		assertEquals(a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		AppContext app = (AppContext) a.getApplication();
		// A successful login stores the server's uuid in the app properties and keeps the user's
		// name.
		assertEquals(account.uuid, app.getProperty("user_uuid"));
		assertEquals("Tom", app.getLoginUser().name);
		// 没勾"记住密码"：历史账号里不留密码
		LoginActivity b = start(LoginActivity.class);
		// Picking the saved account must not fill a password when remember-password was unchecked.
		historyRow(openHistory(b), phone).findViewById(R.id.item_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(b, R.id.login_password));
	}

	@Test
	public void rememberPasswordThenPickAndDeleteSavedAccounts() throws Exception {
		String p1 = newPhone(), p2 = newPhone();
		server.addUser(p1, "pw-one", null);
		server.addUser(p2, "pw-two", null);
		// Both logins tick remember-password, so both accounts are saved with their passwords.
		loggedIn(p1, "pw-one", R.id.cb_remember_pwd);
		loggedIn(p2, "pw-two", R.id.cb_remember_pwd);

		LoginActivity b = start(LoginActivity.class);
		// A new login screen prefills the most recent login, p2, with its password and the box
		// ticked.
		assertEquals(p2, text(b, R.id.login_username));
		assertEquals("pw-two", text(b, R.id.login_password));
		assertTrue(((CheckBox) b.findViewById(R.id.cb_remember_pwd)).isChecked());

		ListView list = openHistory(b);
		assertEquals(2, list.getAdapter().getCount());
		historyRow(list, p1).findViewById(R.id.item_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(p1, text(b, R.id.login_username));
		assertEquals("pw-one", text(b, R.id.login_password));

		// Deleting p2 from the popup removes it from the stored history, which the fresh screen
		// below confirms.
		historyRow(list, p2).findViewById(R.id.ib_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// 重新打开登录界面：只剩下第一个账号，且显示为明文
		list = openHistory(start(LoginActivity.class));
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(historyRow(list, p1));
	}

	private static ListView openHistory(LoginActivity a) {
		click(a, R.id.ib_showhistory);
		// The history list is the content of the latest popup window the application showed.
		return (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static View historyRow(ListView list, String account) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh with no recycled view and matched by their title text.
			View row = list.getAdapter().getView(i, null, list);
			if (account.equals(text(row, R.id.item_title)))
				return row;
		}
		// fail throws, so the return below is never reached.
		fail("no row for " + account);
		return null;
	}

	@Test
	public void autoLoginAtNextStart() throws Exception {
		String phone = newPhone();
		server.addUser(phone, "auto-pw", null);
		// Only auto-login is ticked here, not remember-password.
		loggedIn(phone, "auto-pw", R.id.cb_auto_login);
		// 下一次启动：不点任何按钮就进入主界面
		LoginActivity next = start(LoginActivity.class);
		// The next login screen goes straight to MainActivity and finishes itself.
		started(MainActivity.class);
		assertTrue(next.isFinishing());
	}

	// ---- 注册 ----

	@Test
	public void registerWithVerifyCodeAndFamilyRole() throws Exception {
		final String phone = newPhone();
		RegisterStep1Activity s1 = start(RegisterStep1Activity.class);
		type(s1, R.id.login_id, phone);
		type(s1, R.id.login_password, "reg-pw");
		// The first code request fails while the server is unreachable.
		whileServerDown(() -> click(s1, R.id.btn_verifycode), s1.getString(R.string.msg_send_verifycode_fail));
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // 倒计时走完才能再要验证码
		click(s1, R.id.btn_verifycode);
		// The server records the code once the request arrives.
		await("verify code", () -> server.code(phone) != null);
		// The code button stays disabled while its countdown runs.
		assertFalse(s1.findViewById(R.id.btn_verifycode).isEnabled());
		// Whatever the real code is, this picks a six-digit code that differs from it.
		type(s1, R.id.reg_verifycode, server.code(phone).equals("000000") ? "000001" : "000000"); // 错的验证码
		click(s1, R.id.btn_reg);
		// Step one moves on to step two even with a wrong code; the server rejects it only in step
		// two.
		Intent toStep2 = started(RegisterStep2Activity.class);

		// 验证码不对：服务器的提示
		RegisterStep2Activity s2 = Robolectric.buildActivity(RegisterStep2Activity.class, toStep2).setup().get();
		click(s2, R.id.btn_reg);
		waitForToast("验证码错误");
		// The rejected attempt creates no user.
		assertEquals(null, server.user(phone));

		// The first step screen is still alive, so the right code is typed there and step two is
		// opened again from the new intent.
		type(s1, R.id.reg_verifycode, server.code(phone));
		click(s1, R.id.btn_reg);
		s2 = Robolectric.buildActivity(RegisterStep2Activity.class, started(RegisterStep2Activity.class)).setup().get();
		click(s2, R.id.reg_gender_daughter);
		// The click is not followed by idling the looper here; whileServerDown waits for the
		// failure toast instead.
		whileServerDown(s2.findViewById(R.id.btn_reg)::performClick, s2.getString(R.string.account_request_fail));
		click(s2, R.id.btn_reg);
		started(RegisterStep3Activity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Choosing the daughter option is stored on the server as home role 4.
		assertEquals(4, server.user(phone).homeRole);
		assertTrue(server.passwordIs(phone, "reg-pw"));

		RegisterStep3Activity s3 = start(RegisterStep3Activity.class);
		click(s3, R.id.btn_reg);
		// Step three's button leads to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(s3).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- 找回密码 ----

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		final String phone = newPhone();
		server.addUser(phone, "forgotten", null);
		ForgetPasswordActivity f = start(ForgetPasswordActivity.class);
		type(f, R.id.login_id, phone);
		// Each network step, sending the code and resetting, is first checked against an
		// unreachable server.
		whileServerDown(() -> click(f, R.id.btn_verifycode), f.getString(R.string.msg_send_verifycode_fail));
		click(f, R.id.btn_verifycode);
		waitForToast(f.getString(R.string.msg_send_success));
		assertFalse(f.findViewById(R.id.btn_verifycode).isEnabled());
		type(f, R.id.login_password, "brand-new");
		type(f, R.id.reg_verifycode, server.code(phone));
		whileServerDown(() -> click(f, R.id.btn_ok), f.getString(R.string.account_request_fail));
		click(f, R.id.btn_ok);
		started(MainActivity.class);
		assertEquals(f.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
		assertTrue(server.passwordIs(phone, "brand-new"));

		// The new password must work on the real login flow.
		loggedIn(phone, "brand-new");
	}

	// ---- 账号管理 ----

	private AccountManageActivity accountManage(String phone, String pwd) throws Exception {
		server.addUser(phone, pwd, null);
		loggedIn(phone, pwd);
		return start(AccountManageActivity.class);
	}

	@Test
	public void changeNicknameAndPassword() throws Exception {
		String phone = newPhone();
		AccountManageActivity a = accountManage(phone, "old-pw");
		// A user created with a null name shows the phone number as nickname.
		assertEquals(phone, text(a, R.id.tv_nickname));

		click(a, R.id.btn_edit_name);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		type(dlg, R.id.et_input_name, "小明");
		// The dialog's OK is clicked without idling; waitForToast covers the asynchronous reply.
		dlg.findViewById(R.id.btn_ok).performClick();
		waitForToast(a.getString(R.string.name_modify_success));
		assertEquals("小明", text(a, R.id.tv_nickname));
		assertEquals("小明", server.user(phone).name);

		click(a, R.id.rl_password_father);
		// Tapping the password header expands the password section.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_password_child).getVisibility());
		whileServerDown(() -> changePassword(a, "old-pw", "new-pw"), a.getString(R.string.account_request_fail));
		// With a wrong old password the server refuses and the stored password stays unchanged.
		changePassword(a, "not-it", "new-pw");
		waitForToast("原密码错误");
		assertTrue(server.passwordIs(phone, "old-pw"));
		changePassword(a, "old-pw", "new-pw");
		waitForToast(a.getString(R.string.password_modify_success));
		assertTrue(server.passwordIs(phone, "new-pw"));
	}

	private static void changePassword(AccountManageActivity a, String oldPwd, String newPwd) {
		// Opens the change-password dialog and submits it; callers wait for the resulting toast.
		click(a, R.id.rl_account_password);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		type(dlg, R.id.et_origin_password, oldPwd);
		type(dlg, R.id.et_new_password, newPwd);
		dlg.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void changeHeadImagePickCropUploadAndShow() throws Exception {
		String phone = newPhone();
		final AccountManageActivity a = accountManage(phone, "head-pw");
		click(a, R.id.headImageView);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_operate_photo).performClick();
		// Choosing the photo option starts a picker for a result, asking for a 600-pixel-wide
		// output.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(600, pick.intent.getIntExtra("outputX", 0));

		// 相册裁剪好后把图片写到约定的uri
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A solid red 600 by 600 image stands for the cropped picture, written as PNG to the
		// output Uri the intent asked for.
		Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		new File(out.getPath()).getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out.getPath());
		picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		// Delivering RESULT_OK makes the screen read the file and upload it.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());

		waitForToast(a.getString(R.string.app_image_upload_success));
		// The server records the uploaded image under the path it stored as the user's big icon,
		// and serves it under /app.
		String path = server.user(phone).bigIcon;
		assertNotNull(server.image("/app" + path));
		// 头像从图片服务器加载后显示出来
		final ImageView head = (ImageView) a.findViewById(R.id.headImageView);
		await("head image", () -> {
			Drawable d = head.getDrawable();
			if (!(d instanceof BitmapDrawable))
				return false;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// Sampling the centre pixel checks that the uploaded red picture, not a placeholder,
			// is shown.
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
		});
	}

	@Test
	public void deviceCountAndMyDevices() throws Exception {
		String phone = newPhone();
		server.addUser(phone, "dev-pw", null);
		loggedIn(phone, "dev-pw");
		// Devices are written straight into the local database, with no server involved.
		DeviceDao dao = AppContext.getDaoSession(RuntimeEnvironment.getApplication()).getDeviceDao();
		dao.insert(new Device(null, "客厅灯", 1, "00:11:22:33:44:01", 1, null, null, null, 0, null, null, false, null, false, 1));
		dao.insert(new Device(null, "插座", 2, "00:11:22:33:44:02", 1, null, null, null, 0, null, null, false, null, false, 1));
		AccountManageActivity a = start(AccountManageActivity.class);
		// The count label uses the user_equipment_num format with 2.
		assertEquals(String.format(a.getString(R.string.user_equipment_num), 2), text(a, R.id.tv_equipment_num));
		click(a, R.id.btn_layout_equip);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MyEquipmentListActivity.class.getName(), i.getComponent().getClassName());
		// The list screen is built from the intent the account screen started, and lists devices
		// in insertion order.
		MyEquipmentListActivity list = Robolectric.buildActivity(MyEquipmentListActivity.class, i).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.item_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("客厅灯", text(lv.getAdapter().getView(0, null, lv), R.id.item_title));
	}

	// ---- 意见反馈 ----

	@Test
	public void feedbackIsStoredAndEmptyTextRefused() throws Exception {
		String phone = newPhone();
		server.addUser(phone, "fb-pw", null);
		loggedIn(phone, "fb-pw");
		String uuid = server.user(phone).uuid;
		int before = server.feedback().size();
		FeedbackActivity f = start(FeedbackActivity.class);
		// Whitespace-only feedback is refused before any request, so the server's feedback count
		// stays the same.
		type(f, R.id.feedback, "   ");
		click(f, R.id.btn_ok);
		assertEquals(f.getString(R.string.app_feedback_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.feedback().size());

		type(f, R.id.feedback, "  希望能加上定时开关  ");
		click(f, R.id.btn_ok);
		waitForToast(f.getString(R.string.app_feedback_success));
		// After a successful send the input is cleared.
		assertEquals("", text(f, R.id.feedback));
		String[] last = server.feedback().get(server.feedback().size() - 1);
		assertEquals(uuid, last[0]);
		// The server stores the text trimmed, along with the user's uuid.
		assertEquals("希望能加上定时开关", last[1]);
	}
}
