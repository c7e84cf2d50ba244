package cn.pelderel.app;

import android.util.Log;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	public static final String TAG = "AppException";

	/** 定义异常类型 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_IO = 0x02;
	public final static byte TYPE_PARSE = 0x03;
	public final static byte TYPE_RUN = 0x04;

	private byte type;

	private AppException(byte type, Exception excp) {
		super(excp);
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, e);
	}

	public static AppException parse(Exception e) {
		return new AppException(TYPE_PARSE, e);
	}

	/**
	 * 记录运行时异常
	 */
	public static AppException run(Exception e) {
		Log.e(TAG, "run", e);
		return new AppException(TYPE_RUN, e);
	}
}
