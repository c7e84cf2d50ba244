/*
 * Wraps any Exception through a private constructor that is reached only by named factories.
 * network, io and parse just wrap the cause, while run also logs it under TAG before wrapping.
 */
package cn.pelderel.app;

import android.util.Log;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	public static final String TAG = "AppException";

	private AppException(Exception excp) {
		super(excp);
	}

	public static AppException network(Exception e) {
		return new AppException(e);
	}

	public static AppException io(Exception e) {
		return new AppException(e);
	}

	public static AppException parse(Exception e) {
		return new AppException(e);
	}

	/**
	 * 记录运行时异常
	 */
	public static AppException run(Exception e) {
		Log.e(TAG, "run", e);
		return new AppException(e);
	}
}
