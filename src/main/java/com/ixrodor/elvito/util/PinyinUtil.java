/*
 * Turns Chinese text into pinyin, as full syllables or one initial per character; both walk the
 * string a char at a time through toPinyin, which asks CITY_READINGS before pinyin4j and returns
 * null for anything without a reading, so such characters are copied unchanged.
 */
package com.ixrodor.elvito.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音 (小写, 无声调; 多音字取第一个读音, 城市名中常见的几个多音字除外; 非汉字原样保留)
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	/**
	 * Fixed readings for characters with several readings, returned without consulting the
	 * library, so 长 always gives chang and initial c.
	 */
	private static final Map<Character, String> CITY_READINGS = new HashMap<Character, String>();

	static {
		CITY_READINGS.put('长', "chang");
		CITY_READINGS.put('重', "chong");
		CITY_READINGS.put('厦', "xia");
		CITY_READINGS.put('都', "du");
		CITY_READINGS.put('蚌', "beng");
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. 女 gives nv.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 全拼, 如 北京 -> beijing */
	public static String hanyu2Pinyin(String hanyu) {
		StringBuilder sb = new StringBuilder();
		for (char c : hanyu.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return sb.toString();
	}

	/** 简拼 (拼音首字母), 如 北京 -> bj */
	public static String hanyu2Jianpin(String hanyu) {
		StringBuilder sb = new StringBuilder();
		for (char c : hanyu.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return sb.toString();
	}

	private static String toPinyin(char c) {
		if (CITY_READINGS.containsKey(c)) {
			return CITY_READINGS.get(c);
		}
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// Takes the library's first reading; a null or empty array means no reading.
			return pinyins != null && pinyins.length > 0 ? pinyins[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
