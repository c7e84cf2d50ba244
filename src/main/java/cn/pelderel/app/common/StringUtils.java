/*
 * String helpers for blank and phone checks, safe integer parsing, hex conversion of UTF-8 text,
 * date formatting, city names and flat JSON maps. str2HexStr and hexStr2Str form a round trip over
 * UTF-8 bytes.
 */
package cn.pelderel.app.common;

import cn.pelderel.app.api.protocol.core.server.StringKit;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * Matches exactly eleven digits starting with 1.
	 */
	private final static Pattern phone = Pattern.compile("^1\\d{10}$");
	private final static String HEX = "0123456789ABCDEF";

	/**
	 * 判断给定字符串是否空白串（null、空串或只有空白字符）
	 */
	public static boolean isEmpty(String input) {
		// Trims before measuring, so "  " counts as empty.
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 是否是11位手机号码
	 */
	public static boolean isPhoneNum(String num) {
		return num != null && phone.matcher(num).matches();
	}

	/**
	 * 字符串转整数，失败时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// A null input or a format error both yield defValue: " 42 " gives 42, while "4x"
			// gives defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 字符串转为十六进制串（UTF-8字节，大写，无分隔）
	 */
	public static String str2HexStr(String str) {
		try {
			// Strips the spaces StringKit inserts, so "AB" becomes "4142".
			return StringKit.toHexString(str.getBytes("UTF-8")).replace(" ", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 十六进制串转为字符串，str2HexStr的逆过程
	 */
	public static String hexStr2Str(String hexStr) {
		if (hexStr == null) {
			return null;
		}
		String s = hexStr.toUpperCase();
		// The length is halved with integer division, so an odd trailing character is ignored.
		// toUpperCase makes the input case irrelevant.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (HEX.indexOf(s.charAt(2 * i)) * 16 + HEX.indexOf(s.charAt(2 * i + 1)));
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	/**
	 * 时间格式：yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTimePattern4(Date date) {
		// Builds a new SimpleDateFormat on each call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 去掉城市名末尾的“市”
	 */
	public static String parseCityName(String city) {
		if (city != null && city.endsWith("市")) {
			return city.substring(0, city.length() - 1);
		}
		return city;
	}

	public static String convertMap2Json(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	public static Map<String, String> convertJson2Map(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// On JSONException the map keeps only the entries copied before it, which is none
				// when the parse itself fails.
				map.put(key, obj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
