/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding, and carries the ciphertext
 * as unwrapped Base64. encode and decode share cipher() and reverse each other only when both are
 * given the same key.
 */
package cn.pelderel.app.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密解密工具包（DES，结果为Base64文本）
 */
public class CyptoUtils {

	private static Cipher cipher(String key, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the UTF-8 key. A shorter or null key throws here.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	/**
	 * DES算法，加密
	 */
	public static String encode(String key, String data) {
		if (data == null) {
			return null;
		}
		try {
			return Base64.encodeToString(cipher(key, Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the input text is returned unchanged.
			return data;
		}
	}

	/**
	 * DES算法，解密
	 */
	public static String decode(String key, String data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A wrong key, or text that is not this cipher's Base64 output, also returns the input
			// as is.
			return data;
		}
	}
}
