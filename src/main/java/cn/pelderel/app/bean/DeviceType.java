/*
 * Defines integer device-type codes, groups them into per-family arrays, and answers three
 * questions about a code: whether it is in a family (the is* scans), which sub-type it has in a
 * family (the get*Type methods, each with its own default), and which control type it uses. Each
 * lookup reads the constants or arrays at call time and returns on the first match, so the order
 * of checks decides the result when a code sits in more than one group.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "serial", "unused" })
public class DeviceType implements Serializable {
	// Sub-type indices returned by getSecurityType; the LIGHT_, ELECTRIC_ and ENVI_ groups reuse
	// the same small numbers, so an index means something only together with the method that
	// produced it.
	final public static int SECURITY_BODY_SENSOR = 0;
	final public static int SECURITY_ALARM = 1;
	final public static int SECURITY_DETECTOR = 4;
	final public static int SECURITY_DOOR_CONTACT = 2;
	final public static int SECURITY_DOOR_LOCK = 3;

	final public static int LIGHT_COMMON = 0;
	final public static int LIGHT_DIMMING = 1;
	final public static int LIGHT_HUE = 2;

	final public static int ELECTRIC_SOCKET = 0;
	final public static int ELECTRIC_MUSIC = 1;
	final public static int ELECTRIC_CURTAIN = 2;
	final public static int ELECTRIC_WINDOW_OPENER = 3;
	final public static int ELECTRIC_AIR_CONDITIONER = 4;
	final public static int ELECTRIC_TV = 5;
	final public static int ELECTRIC_PROJECTOR = 6;

	final public static int ENVI_LIGHT_SENCOR = 0;
	final public static int ENVI_TEMPERATURE = 1;
	final public static int ENVI_HUMIDITY = 2;
	final public static int ENVI_AIR_QUALITY = 3;

	// 全部设备类型及设备存放核心字段
	public final static int EQ_ONEKEY_SWITCH = 0x65;
	// EQ_ONEKEY_SWITCH, EQ_DIMMING_OPEN and EQ_CURTAIN_STOP all equal 0x65, and EQ_DIMMING_CLOSE
	// equals EQ_CURTAIN_CLOSE, so a plain comparison cannot tell them apart; a 0x65 code counts as
	// a one-key switch in lightManage and getControlTypeByDeviceType.
	public final static int EQ_DIMMING_OPEN = 0x65;
	public final static int EQ_DIMMING_CLOSE = 0x66;
	public final static int EQ_CURTAIN_STOP = 0x65;
	public final static int EQ_CURTAIN_CLOSE = 0x66;
	public final static int EQ_CURTAIN_OPEN = 0x67;

	// SocketType
	public final static int DCT_SWITCH = 1;
	// Control types returned by getControlTypeByDeviceType, which returns 0 for codes that fit
	// none of them.
	public final static int DCT_DIMMING = 2;
	public final static int DCT_SECURITY = 3;
	public final static int DCT_LOCK = 4;

	public final static int EQ_STATUS_CLOSE = 0;
	public final static int EQ_STATUS_OPEN = 1;

	public final static int EQ_SECURITY_NORMAL = 2;
	public final static int EQ_SECURITY_ALARM = 3;

	public final static int EQ_SCENE_PANEL = 0x1FF;

	public final static int EQ_INFRARED_SENSOR = 20;
	public final static int EQ_DOOR_CONTACT = 21;
	public final static int EQ_WINDOW_CONTACT = 22;
	public final static int EQ_VIDEO = 23;
	public final static int EQ_DOOR_LOCK = 24;
	public final static int EQ_WINDRAIN_SENSOR = 25;
	public final static int EQ_SOUND_LIGHT_ALARM = 26;
	public final static int EQ_LOCK_CONTACT = 27;
	public final static int EQ_MUSIC = 30;
	public final static int EQ_INFRARED_CONTROLLER = 31;
	public final static int EQ_PROJECTOR = 33;
	public final static int EQ_GAS_SENSOR = 46;
	public final static int EQ_AIR_QUALITY = 45;
	public final static int EQ_HUMIDITY = 44;
	public final static int EQ_TEMPERATURE = 43;
	public final static int EQ_LIGHT_SENSOR = 42;
	public final static int EQ_CURTAIN = 41;
	public final static int EQ_WINDOW_OPENER = 48;
	// The _H and _V codes each get their own value; getElectricType folds them into the same
	// sub-type as EQ_WINDOW_OPENER or EQ_CURTAIN.
	public final static int EQ_WINDOW_OPENER_H = 0x1E1;
	public final static int EQ_WINDOW_OPENER_V = 0x1E2;
	public final static int EQ_ONEKEY_DIMMING_SWITCH = 0x6F;
	public final static int EQ_HUE = 0x79;
	public final static int EQ_SWITCH_PANEL = 0x83;
	public final static int EQ_DOUBLE_SWITCH_PANEL = 0x8D;
	public final static int EQ_CURTAIN_H = 0x19C;
	public final static int EQ_CURTAIN_V = 0x19D;
	public final static int EQ_BLIND_WINDOW_H = 0x19A;
	public final static int EQ_BLIND_WINDOW_V = 0x19B;
	public final static int EQ_RS485_CONTROLLER = 47;
	public final static int EQ_C0_DETECTOR = 0x1EC;
	public final static int EQ_GAS_ALARM = 0x1EB;
	public final static int EQ_WATER_ALARM = 0x1ED;
	public final static int EQ_GAS_VALVE = 0x1EE;
	public final static int EQ_WATER_VALVE = 0x1EF;
	public final static int EQ_SOCKET = 50;
	public final static int EQ_PROJECTOR_INFRARED = 0x259;
	// 通用遥控
	public final static int EQ_TV_INFRARED = 0x25A;
	public final static int EQ_AIR_CONDITIONER_INFRARED = 0x258;

	// The arrays are public and non-final, and every lookup reads them at call time.
	public static int[] videoMonitor = { EQ_VIDEO };
	// A code can sit in several arrays: EQ_DOOR_CONTACT is in securityProtect, securityBodySensor
	// and securityContact, and each lookup matches it on its own.
	public static int[] securityProtect = { EQ_INFRARED_SENSOR, EQ_DOOR_CONTACT,
			EQ_DOOR_LOCK, EQ_WINDRAIN_SENSOR, EQ_SOUND_LIGHT_ALARM, EQ_GAS_SENSOR,
			EQ_GAS_ALARM, EQ_C0_DETECTOR, EQ_WINDOW_CONTACT, EQ_LOCK_CONTACT,
			EQ_WATER_ALARM, EQ_GAS_VALVE, EQ_WATER_VALVE };
	// getSecurityType never scans this array; codes reach SECURITY_BODY_SENSOR only through its
	// default, and EQ_DOOR_CONTACT here still resolves to SECURITY_DOOR_CONTACT.
	public static int[] securityBodySensor = { EQ_INFRARED_SENSOR, EQ_WINDRAIN_SENSOR,
			EQ_GAS_SENSOR, EQ_DOOR_CONTACT, EQ_LOCK_CONTACT, EQ_GAS_VALVE, EQ_WATER_VALVE };
	public static int[] securityAlarm = { EQ_SOUND_LIGHT_ALARM, EQ_GAS_ALARM, EQ_WATER_ALARM };
	public static int[] securityContact = { EQ_DOOR_CONTACT, EQ_WINDOW_CONTACT };
	public static int[] securityDetector = { EQ_C0_DETECTOR };
	public static int[] securityDoorLock = { EQ_DOOR_LOCK };
	public static int[] lightManage = { EQ_ONEKEY_SWITCH, EQ_ONEKEY_DIMMING_SWITCH, EQ_HUE };
	public static int[] lightManageCommon = { EQ_ONEKEY_SWITCH };
	public static int[] lightManageDimming = { EQ_ONEKEY_DIMMING_SWITCH };
	public static int[] lightManageHue = { EQ_HUE };
	// This array lists more codes than getElectricType maps, so EQ_INFRARED_CONTROLLER (31) passes
	// isElectricController yet gets -1 from getElectricType.
	public static int[] electricControl = { EQ_SOCKET, EQ_RS485_CONTROLLER,
			EQ_WINDOW_OPENER, EQ_MUSIC, EQ_INFRARED_CONTROLLER, EQ_PROJECTOR, EQ_CURTAIN,
			EQ_BLIND_WINDOW_H, EQ_BLIND_WINDOW_V, EQ_CURTAIN_H, EQ_CURTAIN_V,
			EQ_WINDOW_OPENER_H, EQ_WINDOW_OPENER_V, EQ_AIR_CONDITIONER_INFRARED,
			EQ_PROJECTOR_INFRARED, EQ_TV_INFRARED };
	public static int[] environmentDetection = { EQ_LIGHT_SENSOR, EQ_TEMPERATURE,
			EQ_HUMIDITY, EQ_AIR_QUALITY };
	public static int[] otherFunction = { EQ_SWITCH_PANEL, EQ_DOUBLE_SWITCH_PANEL, EQ_SCENE_PANEL };

	// Each list getter boxes its array into a fresh ArrayList per call, so callers may change the
	// list without touching the array, and later array edits do not reach lists already returned.
	public static List<Integer> getSecurityProtectList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < securityProtect.length; i++) {
			list.add(securityProtect[i]);
		}
		return list;
	}

	// Checks alarm, contact, detector, then door lock; any other code, security or not, yields
	// SECURITY_BODY_SENSOR (0). Example: EQ_WINDOW_CONTACT (22) misses securityAlarm, matches
	// securityContact and returns SECURITY_DOOR_CONTACT (2).
	public static int getSecurityType(int type) {
		for (int i = 0; i < securityAlarm.length; i++) {
			if (type == securityAlarm[i]) {
				return SECURITY_ALARM;
			}
		}

		for (int i = 0; i < securityContact.length; i++) {
			if (type == securityContact[i]) {
				return SECURITY_DOOR_CONTACT;
			}
		}

		for (int i = 0; i < securityDetector.length; i++) {
			if (type == securityDetector[i]) {
				return SECURITY_DETECTOR;
			}
		}

		for (int i = 0; i < securityDoorLock.length; i++) {
			if (type == securityDoorLock[i]) {
				return SECURITY_DOOR_LOCK;
			}
		}

		// 默认
		return SECURITY_BODY_SENSOR;
	}

	public static List<Integer> getLightManageList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < lightManage.length; i++) {
			list.add(lightManage[i]);
		}
		return list;
	}

	// Dimming is checked before hue, and every other code, light or not, gets LIGHT_COMMON (0);
	// EQ_HUE (0x79) returns LIGHT_HUE (2) while 0x65 falls through to 0.
	public static int getLightType(int type) {
		for (int i = 0; i < lightManageDimming.length; i++) {
			if (type == lightManageDimming[i]) {
				return LIGHT_DIMMING;
			}
		}
		for (int i = 0; i < lightManageHue.length; i++) {
			if (type == lightManageHue[i]) {
				return LIGHT_HUE;
			}
		}
		// 默认
		return LIGHT_COMMON;
	}

	public static List<Integer> getElectricControl() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < electricControl.length; i++) {
			list.add(electricControl[i]);
		}
		return list;
	}

	// Unlike the other sub-type lookups this one returns -1 for unmatched codes; all curtain and
	// blind codes map to ELECTRIC_CURTAIN, and EQ_RS485_CONTROLLER (47) maps to
	// ELECTRIC_AIR_CONDITIONER (4).
	public static int getElectricType(int type) {
		if (type == EQ_SOCKET) {
			return ELECTRIC_SOCKET;
		}

		if (type == EQ_MUSIC) {
			return ELECTRIC_MUSIC;
		}

		if (type == EQ_CURTAIN || type == EQ_CURTAIN_H || type == EQ_CURTAIN_V
				|| type == EQ_BLIND_WINDOW_H || type == EQ_BLIND_WINDOW_V) {
			return ELECTRIC_CURTAIN;
		}

		if (type == EQ_WINDOW_OPENER || type == EQ_WINDOW_OPENER_H
				|| type == EQ_WINDOW_OPENER_V) {
			return ELECTRIC_WINDOW_OPENER;
		}

		if (type == EQ_RS485_CONTROLLER) {
			return ELECTRIC_AIR_CONDITIONER;
		}

		if (type == EQ_TV_INFRARED) {
			return ELECTRIC_TV;
		}

		if (type == EQ_PROJECTOR) {
			return ELECTRIC_PROJECTOR;
		}

		// 默认
		return -1;
	}

	// Unknown codes return ENVI_LIGHT_SENCOR, the same 0 as EQ_LIGHT_SENSOR, so a 0 result alone
	// does not show the code was a light sensor; check isEnvironmentDetection first when that
	// matters.
	public static int getEnviType(int type) {
		if (type == EQ_LIGHT_SENSOR) {
			return ENVI_LIGHT_SENCOR;
		}

		if (type == EQ_TEMPERATURE) {
			return ENVI_TEMPERATURE;
		}

		if (type == EQ_HUMIDITY) {
			return ENVI_HUMIDITY;
		}

		if (type == EQ_AIR_QUALITY) {
			return ENVI_AIR_QUALITY;
		}

		// 默认
		return ENVI_LIGHT_SENCOR;
	}

	public static List<Integer> getEnvironmentDetection() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < environmentDetection.length; i++) {
			list.add(environmentDetection[i]);
		}
		return list;
	}

	public static List<Integer> getOtherFunction() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < otherFunction.length; i++) {
			list.add(otherFunction[i]);
		}
		return list;
	}

	// Each is* method scans one array in order, returning true on the first equal element and
	// false otherwise, including when the array is empty.
	public static boolean isVideoMonitor(int type) {
		for (int i = 0; i < videoMonitor.length; i++) {
			if (type == videoMonitor[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSecurityProtect(int type) {
		for (int i = 0; i < securityProtect.length; i++) {
			if (type == securityProtect[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLightManage(int type) {
		for (int i = 0; i < lightManage.length; i++) {
			if (type == lightManage[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean isElectricController(int type) {
		for (int i = 0; i < electricControl.length; i++) {
			if (type == electricControl[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEnvironmentDetection(int type) {
		for (int i = 0; i < environmentDetection.length; i++) {
			if (type == environmentDetection[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean isOtherFunction(int type) {
		for (int i = 0; i < otherFunction.length; i++) {
			if (type == otherFunction[i]) {
				return true;
			}
		}
		return false;
	}

	// Order: 0x65 gives DCT_SWITCH, EQ_HUE gives DCT_DIMMING, EQ_DOOR_LOCK gives DCT_LOCK, any
	// other securityProtect code gives DCT_SECURITY, and anything else gives 0. Example:
	// EQ_GAS_ALARM (0x1EB) misses the first three checks, is found in securityProtect and returns
	// DCT_SECURITY (3).
	public static int getControlTypeByDeviceType(int type) {
		if (type == EQ_ONEKEY_SWITCH) {
			return DCT_SWITCH;
		}
		if (type == EQ_HUE) {
			return DCT_DIMMING;
		}
		// EQ_DOOR_LOCK is also in securityProtect. This check must stay before
		// isSecurityProtect, or locks would get DCT_SECURITY.
		if (type == EQ_DOOR_LOCK) {
			return DCT_LOCK;
		}
		if (isSecurityProtect(type) == true)
			return DCT_SECURITY;
		else
			return 0;
	}
}
