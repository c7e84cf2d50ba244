/*
 * Static helpers for the app's UI: they show toasts, swap a loading layout into a dialog, open the
 * app's screens with explicit Intents, and empty the cache directories. Most screen launchers go
 * through start, which builds an Intent from the caller's Context and the target class. A few
 * attach an extra ("selection", "district") or ask for a result with a fixed request code. Logging
 * out first finishes the activities tracked by AppManager and then opens the login screen.
 * Clearing the cache walks each directory recursively, deleting the children of a folder before
 * the folder itself.
 */
package cn.pelderel.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderel.app.AppManager;
import cn.pelderel.app.R;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.ui.AboutActivity;
import cn.pelderel.app.ui.AccountManageActivity;
import cn.pelderel.app.ui.AlarmListActivity;
import cn.pelderel.app.ui.AreaEquipmentListActivity;
import cn.pelderel.app.ui.CameraAddActivity;
import cn.pelderel.app.ui.DoorLockGuideActivity;
import cn.pelderel.app.ui.FeedbackActivity;
import cn.pelderel.app.ui.ForgetPasswordActivity;
import cn.pelderel.app.ui.GatewayGuideActivity;
import cn.pelderel.app.ui.GatewayManageActivity;
import cn.pelderel.app.ui.IStarGuideActivity;
import cn.pelderel.app.ui.LeftEquipmentAddActivity;
import cn.pelderel.app.ui.LeftEquipmentListOnlineActivity;
import cn.pelderel.app.ui.LoginActivity;
import cn.pelderel.app.ui.RegisterStep1Activity;
import cn.pelderel.app.ui.SceneActionAddActivity;
import cn.pelderel.app.ui.SceneLinkActionAddActivity;
import cn.pelderel.app.ui.SettingActivity;
import cn.pelderel.app.ui.ThemeLibraryActivity;
import cn.pelderel.app.ui.fragment.FragmentTabActivity;

import java.io.File;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * Shows msg with Toast.LENGTH_SHORT on the given Context.
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here msg is a string resource id that Toast.makeText resolves itself. UpdateManager reports
	 * its check results through this form.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * time is passed straight through as the Toast duration, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 显示加载对话框：显示dlg并换上带提示文字的加载布局，由调用者关闭
	 */
	public static void showLoadingDialog(AlertDialog dlg, Context context, int msgRes) {
		// show comes first so the AlertDialog installs its own content. The setContentView below
		// then replaces it. Content set before show would be overwritten when the dialog builds
		// its layout.
		dlg.show();
		Window window = dlg.getWindow();
		// loading_dialog must contain a TextView with id tv_loading. Otherwise findViewById
		// returns null and the next line throws.
		window.setContentView(R.layout.loading_dialog);
		((TextView) window.findViewById(R.id.tv_loading)).setText(msgRes);
	}

	/**
	 * No Intent flags are added, so the new screen joins the caller's task. Callers therefore pass
	 * an Activity rather than an application Context.
	 */
	private static void start(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 打开主界面的某个栏目（0 场景、1 监控、2 功能、3 区域、4 常用、5 更多）
	 */
	public static void showMainFrameActivity(Context context, int selection) {
		Intent intent = new Intent(context, FragmentTabActivity.class);
		// The tab index travels under the key "selection". With the mapping above, 3 asks for the
		// area tab and 5 for "more".
		intent.putExtra("selection", selection);
		context.startActivity(intent);
	}

	public static void showAlarmList(Context context) {
		start(context, AlarmListActivity.class);
	}

	public static void showAreaEquipmentList(Context context, District district) {
		Intent intent = new Intent(context, AreaEquipmentListActivity.class);
		// This putExtra overload only accepts District because District is Serializable or
		// Parcelable. The object is handed over under the key "district".
		intent.putExtra("district", district);
		context.startActivity(intent);
	}

	public static void showAbout(Context context) {
		start(context, AboutActivity.class);
	}

	public static void showAccounManage(Context context) {
		start(context, AccountManageActivity.class);
	}

	public static void showThemeLibrary(Context context) {
		start(context, ThemeLibraryActivity.class);
	}

	public static void showFeedback(Context context) {
		start(context, FeedbackActivity.class);
	}

	public static void showSetting(Context context) {
		start(context, SettingActivity.class);
	}

	public static void showLeftAddEquip(Context context) {
		start(context, LeftEquipmentAddActivity.class);
	}

	/**
	 * 注销后回到登录界面，并关闭其余界面
	 */
	public static void showLoginActivity(Activity activity) {
		// Order matters here. LoginActivity does not exist yet when finishAllActivity runs, so it
		// is not among the screens being closed. finish only schedules destruction, so activity
		// can still start the new screen.
		AppManager.getAppManager().finishAllActivity();
		start(activity, LoginActivity.class);
	}

	public static void showLeftEquipOnline(Context context) {
		start(context, LeftEquipmentListOnlineActivity.class);
	}

	public static void showIStarGuide(Context context) {
		start(context, IStarGuideActivity.class);
	}

	public static void showDoorLockGuide(Context context) {
		start(context, DoorLockGuideActivity.class);
	}

	public static void showGatewayGuide(Context context) {
		start(context, GatewayGuideActivity.class);
	}

	public static void showCameraAdd(Context context) {
		start(context, CameraAddActivity.class);
	}

	public static void showRegistActivity(Context context) {
		start(context, RegisterStep1Activity.class);
	}

	public static void showForgetPassword(Context context) {
		start(context, ForgetPasswordActivity.class);
	}

	public static void showGatewayManage(Context context) {
		start(context, GatewayManageActivity.class);
	}

	/**
	 * 选择场景动作，结果（extra "sceneitem"）返回给调用者，请求码1
	 */
	public static void showSceneActionAdd(Activity activity) {
		// Request code 1 here and 2 in showSceneLinkActionAdd let the caller's onActivityResult
		// tell which picker answered.
		activity.startActivityForResult(new Intent(activity, SceneActionAddActivity.class), 1);
	}

	/**
	 * 选择联动动作，请求码2
	 */
	public static void showSceneLinkActionAdd(Activity activity) {
		activity.startActivityForResult(new Intent(activity, SceneLinkActionAddActivity.class), 2);
	}

	/**
	 * 清除应用缓存（缓存目录和外部缓存目录中的文件）
	 */
	public static void clearAppCache(Activity activity) {
		// The internal cache is cleared first, then the external one. clearDir accepts null, so a
		// missing external cache directory is skipped.
		clearDir(activity.getCacheDir());
		clearDir(MethodsCompat.getExternalCacheDir(activity));
	}

	private static void clearDir(File dir) {
		// If dir is null, or listFiles returns null (not a directory or unreadable), there is
		// nothing to delete.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Children are cleared first because File.delete fails on a non-empty
					// directory. Only entries are deleted: the two cache roots themselves stay,
					// and failed deletions are not reported.
					clearDir(file);
				}
				file.delete();
			}
		}
	}
}
