/*
 * Converts a string to toneless Hanyu pinyin one character at a time, using one shared formatter
 * held by a single instance.
 */
package com.quarirex.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音
 */
public class CharacterParser {
	/**
	 * Created eagerly when the class loads, so every caller shares the same formatter.
	 */
	private static final CharacterParser instance = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		// Without tones, a character yields a plain syllable such as "zhong" instead of a toned
		// form.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 把词语转为拼音，非汉字原样保留
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// For a character with several readings, only the first one is kept, on the line
				// below.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Non-Chinese characters get a null result and are copied unchanged, so "中A" becomes
			// "zhongA".
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
