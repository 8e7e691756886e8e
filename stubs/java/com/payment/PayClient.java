/*
 * Plain stand-in for the payment services (WeChat Pay, Alipay): billing is not rebuilt here.
 * Every payment answers unpaid; only a test's own call to setPaidForTest may change that.
 */
package com.payment;

public class PayClient {
	public static final String WXPAY = "wxpay";
	public static final String ALIPAY = "alipay";

	private static boolean paid;

	/** Asks the payment service to pay the order; true only for a paid order. */
	public static boolean pay(String method, String orderNo, float amount) {
		return paid;
	}

	public static void setPaidForTest(boolean value) {
		paid = value;
	}
}
