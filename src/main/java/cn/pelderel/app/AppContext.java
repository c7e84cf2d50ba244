/*
 * Application subclass that owns the process-wide database session, stores boolean settings as
 * strings through AppConfig, keeps the gateway list as a serialized file, tracks the logged-in
 * user and starts the gateway connection through ConnectKit. Login, register and password reset
 * call ApiClient, and on success they save the uuid and account name and set the in-memory user.
 * The DAO session and database handle are static and are rebuilt in onCreate, so every caller of
 * getDaoSession shares one handle.
 */
package cn.pelderel.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.api.protocol.ConnectKit;
import cn.pelderel.app.api.protocol.core.conn.NetStatusCondition;
import cn.pelderel.app.bean.GatewayList;
import cn.pelderel.app.bean.Operation;
import cn.pelderel.app.bean.User;
import cn.pelderel.app.common.NetUtils;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.dao.DaoMaster;
import cn.pelderel.app.dao.DaoSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	public static final String TAG = "AppContext";

	/** 设置项的键 */
	public static final String CONF_REAL_MESSAGE = "perf_real_message";
	public static final String CONF_OFFLINE_MESSAGE = "perf_offline_message";
	public static final String CONF_VOICE = "perf_voice";
	public static final String CONF_VIBRATE = "perf_vibrate";
	public static final String CONF_RECOMMENDS = "perf_recommends";
	public static final String CONF_CHECKUP = "perf_checkup";

	private static final String GATEWAY_FILE = "gateway_list";

	/**
	 * dropCreateTables works directly on this handle, so it is usable only after getDaoSession has
	 * run.
	 */
	private static SQLiteDatabase db;
	private static DaoSession daoSession;

	/** 与网关的连接是否已建立 */
	public boolean isConnected = false;

	private User user;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 每次启动时打开本应用的数据库
		if (db != null) {
			db.close();
		}
		daoSession = null;
		getDaoSession(this);
	}

	/**
	 * 取得全局共用的数据库会话
	 */
	public static synchronized DaoSession getDaoSession(Context context) {
		// Synchronized so that two threads arriving here together cannot each open their own
		// database handle.
		if (daoSession == null) {
			db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "pelderel-db", null).getWritableDatabase();
			daoSession = new DaoMaster(db).newSession();
		}
		return daoSession;
	}

	/**
	 * 删除并重建所有表（导入新版本的根配置之前调用）
	 */
	public static synchronized void dropCreateTables(int oldVersion, Integer newVersion) {
		DaoMaster.dropAllTables(db, true);
		DaoMaster.createAllTables(db, false);
		// Empties the session's cache so that entities from the dropped tables are not served
		// again.
		daoSession.clear();
	}

	public static boolean isMethodsCompat(int VersionCode) {
		return Build.VERSION.SDK_INT >= VersionCode;
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/**
	 * Every isX getter below passes true as the default, so on a fresh install each option reads
	 * as on.
	 */
	private boolean getBoolean(String key, boolean def) {
		String value = getProperty(key);
		// An absent or empty value gives the default. Anything else goes through
		// Boolean.parseBoolean, so "true" in any letter case is true and, for example, "yes" or
		// "1" is false.
		return StringUtils.isEmpty(value) ? def : Boolean.parseBoolean(value);
	}

	/** 实时消息 */
	public boolean isRealMessage() {
		return getBoolean(CONF_REAL_MESSAGE, true);
	}

	public void setConfigRealMessage(boolean b) {
		setProperty(CONF_REAL_MESSAGE, String.valueOf(b));
	}

	/** 离线消息 */
	public boolean isOfflineMessage() {
		return getBoolean(CONF_OFFLINE_MESSAGE, true);
	}

	public void setConfigOfflineMessage(boolean b) {
		setProperty(CONF_OFFLINE_MESSAGE, String.valueOf(b));
	}

	/** 提示声音（铃声） */
	public boolean isAppSound() {
		// Sound has no key of its own and reads the voice setting.
		return isVoice();
	}

	public boolean isVoice() {
		return getBoolean(CONF_VOICE, true);
	}

	public void setConfigVoice(boolean b) {
		setProperty(CONF_VOICE, String.valueOf(b));
	}

	/** 震动 */
	public boolean isVibrate() {
		return getBoolean(CONF_VIBRATE, true);
	}

	public void setConfigVibrate(boolean b) {
		setProperty(CONF_VIBRATE, String.valueOf(b));
	}

	/** 推送 */
	public boolean isRecommends() {
		return getBoolean(CONF_RECOMMENDS, true);
	}

	public void setConfigisRecommends(boolean b) {
		setProperty(CONF_RECOMMENDS, String.valueOf(b));
	}

	/** 启动时检查更新 */
	public boolean isCheckUp() {
		return getBoolean(CONF_CHECKUP, true);
	}

	public void setConfigCheckUp(boolean b) {
		setProperty(CONF_CHECKUP, String.valueOf(b));
	}

	/**
	 * 网关列表，从不返回null
	 */
	public GatewayList getGatewayList() {
		File file = getFileStreamPath(GATEWAY_FILE);
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (GatewayList) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Any failure while reading or casting is only logged, and the method then returns
				// a new empty list, so callers do not get null.
				AppException.run(e);
			}
		}
		return new GatewayList();
	}

	public void setGatewayList(GatewayList gatewayList) {
		try {
			// The whole file is replaced on each call, and a write failure is logged rather than
			// rethrown.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFileStreamPath(GATEWAY_FILE)));
			try {
				out.writeObject(gatewayList);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			AppException.run(e);
		}
	}

	/**
	 * 当前登录用户，未登录时为null
	 */
	public User getLoginUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 登录验证。成功时保存用户的uuid和账号
	 */
	public User loginVerify(String username, String pwd, boolean isRememberMe) throws AppException, IOException {
		User u = ApiClient.login(this, username, pwd);
		// Only a response carrying a non-empty uuid counts as success. A rejected login still
		// returns the User so the caller can show the server's message.
		if (u != null && !StringUtils.isEmpty(u.uuid)) {
			saveLoginInfo(u, username);
		}
		return u;
	}

	/**
	 * 注册
	 */
	public User register(Map<String, Object> params) throws AppException {
		User u = ApiClient.register(this, params);
		// Unlike login, these two calls also require the status flag. The saved account name is
		// String.valueOf(params.get("loginid")), which becomes "null" when that key is missing.
		if (u != null && u.status && !StringUtils.isEmpty(u.uuid)) {
			saveLoginInfo(u, String.valueOf(params.get("loginid")));
		}
		return u;
	}

	/**
	 * 重置密码
	 */
	public User resetPassword(Map<String, Object> params) throws AppException {
		User u = ApiClient.resetPassword(this, params);
		if (u != null && u.status && !StringUtils.isEmpty(u.uuid)) {
			saveLoginInfo(u, String.valueOf(params.get("loginid")));
		}
		return u;
	}

	/**
	 * 修改登录密码
	 */
	public Operation changePassword(Map<String, Object> params) throws AppException {
		return ApiClient.changePassword(this, params);
	}

	private void saveLoginInfo(User u, String username) {
		// These are saved under fixed keys in AppConfig's file, so they outlive the process, while
		// the User object lives only in memory.
		setProperty("user_uuid", u.uuid);
		setProperty("user_username", username);
		setUser(u);
	}

	/**
	 * 注销当前用户
	 */
	public void Logout() {
		// Only the in-memory user is cleared; the stored uuid and account name remain.
		setUser(null);
	}

	/**
	 * 连接网关：先在工作线程上刷新网络状态（决定走局域网、中转TCP或UDP），再建立连接
	 */
	public void connect() {
		// ConnectKit is configured through static fields, so these must be set before init. The
		// gateway id and IP come from properties saved elsewhere.
		ConnectKit.setaContext(this);
		ConnectKit.boxMac = getProperty("pelderel_box_id");
		ConnectKit.phoneMac = NetUtils.getLocalMacAddress(this);
		Thread check = new Thread(new Runnable() {
			@Override
			public void run() {
				NetStatusCondition.getInstance(AppContext.this).checkStatus();
			}
		});
		check.start();
		try {
			// Joining the check thread means ConnectKit.init below sees the network status that
			// checkStatus set. An interrupt is only logged, and the connection is still started.
			check.join();
		} catch (InterruptedException e) {
			AppException.run(e);
		}
		ConnectKit.init(getProperty("pelderel_box_ip"));
		isConnected = true;
	}

	/**
	 * 断开与网关的连接
	 */
	public void disConnect() {
		ConnectKit.stop();
		isConnected = false;
	}
}
