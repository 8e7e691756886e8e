/*
 * Checks mainland-style mobile numbers.
 */
package com.quarirex.utils;

import android.text.TextUtils;

public class ValidationUtils {
	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// matches tests the whole string: eleven digits, starting with 1 and then 3–9, so
		// "12000000000" fails.
		return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
	}
}
