/*
 * Wheel adapter of formatted integers from minValue to maxValue inclusive, e.g. 1 to 12 with %02d
 * gives 01 to 12.
 */
package com.quarirex.fmm.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的数字条目：从min到max，按format格式化
 */
public class NumericWheelAdapter extends StringWheelAdapter {

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, numbers(minValue, maxValue, format));
	}

	private static List<String> numbers(int minValue, int maxValue, String format) {
		List<String> list = new ArrayList<String>();
		// A minValue above maxValue gives an empty wheel.
		for (int i = minValue; i <= maxValue; i++) {
			list.add(String.format(format, i));
		}
		return list;
	}
}
