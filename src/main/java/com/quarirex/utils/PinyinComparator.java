/*
 * Orders CityBean entries by their sortLetters key, with "#" placed after every letter.
 */
package com.quarirex.utils;

import com.quarirex.fmm.entity.CityBean;

import java.util.Comparator;

/**
 * 按首字母排序城市，"#"排在最后
 */
public class PinyinComparator implements Comparator<CityBean> {
	public int compare(CityBean o1, CityBean o2) {
		// Equality is checked first so that two "#" entries compare as 0. The explicit "#" checks
		// are needed because plain compareTo would put "#" before "A".
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
