/*
 * Checks for a newer build of the app. A background thread downloads and parses the server's
 * version file, and a Handler carries the parsed Update back. There it either opens a download
 * dialog or, if the caller asked, shows a toast. The network call stays off the calling thread,
 * and all UI work happens in handleMessage. The shared instance from getUpdateManager keeps no
 * state between checks.
 */
package cn.pelderel.app.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pelderel.app.R;
import cn.pelderel.app.bean.URLs;
import cn.pelderel.app.bean.Update;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序更新：取服务器的版本文件，与本应用的versionCode比较，有新版本则提示下载
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	/**
	 * Stored in Message.what. handleMessage only uses them to pick the toast text when no newer
	 * version is shown.
	 */
	private static final int CHECK_SUCCESS = 1;
	private static final int CHECK_FAILURE = 0;

	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * @param context
	 * @param isShowMsg 是否显示检测中及已是最新版本的提示
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		// With isShowMsg false no progress dialog is created. The two true arguments make it
		// indeterminate and cancelable by the user.
		final ProgressDialog proDialog = isShowMsg ? ProgressDialog.show(context, null,
				context.getString(R.string.update_checking), true, true) : null;
		final int curVersionCode = getCurrentVersionCode(context);
		// The Handler binds to the Looper of the thread that calls checkAppUpdate, so this must be
		// called from the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Update update = (Update) msg.obj;
				// Example: installed versionCode 12 and server 13 opens the notice dialog. Server
				// 12, or a failed check (obj is null), only toasts when isShowMsg is true.
				if (update != null && update.getVersionCode() > curVersionCode) {
					showNoticeDialog(context, update);
				} else if (isShowMsg) {
					UIHelper.ToastMessage(context, msg.what == CHECK_SUCCESS
							? R.string.update_latest : R.string.update_check_fail);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(URLs.UPDATE_VERSION).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// If opening, reading or parsing throws, obj is never set and stays null. what
					// then becomes CHECK_FAILURE.
					msg.obj = Update.parse(conn.getInputStream());
					msg.what = CHECK_SUCCESS;
				} catch (Exception e) {
					Log.e(TAG, "checkAppUpdate", e);
					msg.what = CHECK_FAILURE;
				}
				// The message is sent on both paths, so the progress dialog is dismissed even when
				// the check fails.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 有新版本：显示更新日志，确定后打开下载地址 */
	private void showNoticeDialog(final Context context, final Update update) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.update_new_version, update.getVersionName()))
				.setMessage(update.getUpdateLog())
				.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
					}
				})
				.setNegativeButton(R.string.app_cancel, null).show();
	}

	private int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getCurrentVersionCode", e);
			// A 0 fallback makes any server versionCode above 0 count as newer.
			return 0;
		}
	}
}
