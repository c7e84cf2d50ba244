/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 lowercase hex characters, and returns null
 * on any failure, including a null input.
 */
package cn.pelderel.app.common;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 32位小写十六进制MD5
	 */
	public static String get32MD5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
