/*
 * Declares the app's custom message permission name as a constant.
 */
package cn.pelderel.app;

/**
 * Permission
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="cn.pelderel.app.permission.JPUSH_MESSAGE";
	}
}
