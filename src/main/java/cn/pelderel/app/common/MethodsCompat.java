/*
 * Thin wrapper that returns the context's external cache directory.
 */
package cn.pelderel.app.common;

import android.content.Context;

import java.io.File;

/**
 * 方法兼容类
 */
public class MethodsCompat {

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
