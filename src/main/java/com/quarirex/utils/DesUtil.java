/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, storing ciphertext as
 * Base64 without line breaks. getDecryptByKey reads a saved ciphertext from ConfigurationData and
 * decrypts it with DES_KEY. Every failure is caught, and the caller gets null instead of an
 * exception.
 */
package com.quarirex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密保存的账号密码
 */
public class DesUtil {
	public static final String DES_KEY = "fmm.user";

	public static String encrypt(String text, String key) {
		try {
			// Plaintext is encoded as UTF-8 before encryption, and the ciphertext bytes are Base64
			// encoded for storage as a string.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must check for null; it is the only sign that encryption failed.
			return null;
		}
	}

	public static String decrypt(String text, String key) {
		try {
			// Invalid Base64, a wrong key, or bad padding all end up here and give null.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取配置中保存的加密值并解密，没有时返回null
	 */
	public static String getDecryptByKey(Context context, String spKey) {
		String value = ConfigurationData.readSpDataString(context, spKey, null);
		// A missing or empty stored value returns null without calling decrypt.
		return TextUtils.isEmpty(value) ? null : decrypt(value, DES_KEY);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key. A shorter key throws, and that failure
		// reaches callers as null.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
