package com.calnolor.jttxl.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：全拼与首字母，小写、无声调；非汉字原样保留
 */
public class ToPinYin {

	private static HanyuPinyinOutputFormat format() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, for example "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * 全拼，如 "张三" -> "zhangsan"；多音字取第一个读音
	 */
	public static String getFullPinYin(String src) throws BadHanyuPinyinOutputFormatCombination {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = format();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			// Only chars from U+4E00 to U+9FA5 are converted. Everything else is copied unchanged.
			String[] pinyins = Character.toString(c).matches("[\\u4E00-\\u9FA5]")
					? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
			if (pinyins != null && pinyins.length > 0) {
				// A polyphonic char always takes its first reading.
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 首字母，如 "张三" -> "zs"
	 */
	public static String getInitials(String src) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			// The default output format is used here. Only the first letter is kept, so tone marks
			// do not matter.
			String[] pinyins = Character.toString(c).matches("[\\u4E00-\\u9FA5]")
					? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			// A char with no reading is copied unchanged.
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
