/*
 * Static string helpers: convert Chinese text to toneless pinyin or to pinyin initials, derive an
 * A–Z index letter for grouping, and drop everything up to the first slash of an address.
 */
package com.calnolor.jttxl.ui.setting.subscribe.util;

import com.rennodor.utils.StringUtils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {
    public static String toPinyin(String text) {
        String pinyin = "";
        char[] nameChar = text.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (char name : nameChar) {
                // Only characters in the range 4E00–9FA5 are converted, each to its first listed
                // reading in lower case with ü written as v, so "张a" becomes "zhanga"; all other
                // characters are copied unchanged.
                if (Character.toString(name).matches("[\\u4E00-\\u9FA5]+")) {
                    pinyin += PinyinHelper.toHanyuPinyinStringArray(name, defaultFormat)[0];
                } else {
                    pinyin += Character.toString(name);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
        }
        return pinyin;
    }

    public static String toPinyinInitials(String text) {
        String pinyin = "";
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // 获取汉字的所有读音
            String[] hanziPinyin = PinyinHelper.toHanyuPinyinStringArray(ch);
            if (hanziPinyin != null) {
                // 输出拼音的首字母
                pinyin = pinyin + hanziPinyin[0].charAt(0);
            } else {
                pinyin = pinyin + ch;
            }
        }
        return pinyin;
    }

    public static String getIndexLetter(String pinyin) {
        if (pinyin == null) {
            return "#";
        } else if (pinyin.trim().length() == 0) {
            return "#";
        } else {
            // Only the first non-blank character counts: "zs" gives "Z", while "3d" gives "#".
            char letter = pinyin.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(letter + "").matches()) {
                return (letter + "").toUpperCase();
            } else {
                return "#";
            }
        }
    }


    public static String removeSlashPrefix(String address) {
        String temp = address;
        // Requires a slash after position 0: "a/b/c" gives "b/c", while "/x" and "abc" come back
        // unchanged.
        if (StringUtils.isNotEmpty(address) && address.indexOf("/") > 0) {
            temp = address.substring(address.indexOf("/") + 1);
        }
        return temp;
    }
}
