/*
 * Static strings shared across the whole process; each stays null until some code assigns it.
 */
package cn.pelderel.app.bean;

public class SystemValue {
	// 设备名称
	public static String deviceName = null;

	// 设备密码
	public static String devicePass = null;

	// 设备ID
	public static String deviceId = null;  
}
