/*
 * Stand-in for the maker's data-centre library: its log, written to android.util.Log.
 */
package com.phone.datacenter.utils;

import android.util.Log;

public class DataCenterLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
