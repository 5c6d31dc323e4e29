/*
 * Converts Chinese text to pinyin with pinyin4j and derives a one-letter index key from a name.
 * The three spelling methods walk the input char by char: an ASCII letter is copied in upper case,
 * a character the library can read becomes its first reading, and anything else adds nothing. They
 * differ in tones, in capitalising each reading and in the separator. Each method rewrites every
 * setting of the shared format before converting, so a setting left by one method does not carry
 * into the next call.
 */
package com.velnevik.icolleague2.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	/**
	 * Shared by all three spelling methods; each one sets case, tone and ü handling on it before
	 * use.
	 */
	private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();// 输出设置，大小写，音标
	
	/**
	 * Lower case, no tones, ü written as v, each reading followed by a space; for example "李a"
	 * gives "li A". A character with several readings uses only the first. src must not be null,
	 * and on a format error the text built so far is returned.
	 */
	public static String spell(String src) {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 无音标
        format.setVCharType(HanyuPinyinVCharType.WITH_V);// 有“V”字符
        StringBuffer sb = new StringBuffer();
        int strLength = src.length();
        try {
            for (int i = 0; i < strLength; i++) {
                char ch = src.charAt(i);
                if (ch >= 'a' && ch <= 'z') {
                    sb.append((char) (ch - 'a' + 'A'));
                }
                if (ch >= 'A' && ch <= 'Z') {
                    sb.append(ch);
                }
                String[] arr = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                if (arr != null && arr.length > 0) {
                    sb.append(arr[0]).append(" ");
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
	
	/**
	 * Writes tone marks and ü on every call. Returns null for null input.
	 */
	public static String spellWithTone(String src) {
	    format.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
	    format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);// 有音标
	    format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);// ü 以 unicode 字符输出
        String result = null;
	    try {
            if (src != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < src.length(); i++) {
                    char ch = src.charAt(i);
                    if (ch >= 'a' && ch <= 'z') {
                        sb.append((char) (ch - 'a' + 'A'));
                    }
                    if (ch >= 'A' && ch <= 'Z') {
                        sb.append(ch);
                    }
                    String[] arr = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                    if (arr == null || arr.length == 0) {
                        continue;
                    }
                    // Only the first char of the reading is upper-cased, so "张三" gives "Zhāng Sān
                    // " with a trailing space.
                    String s = arr[0];
                    String first = String.valueOf(s.charAt(0)).toUpperCase();
                    String srcPinyin = s.substring(1);
                    String pinyin = first.concat(srcPinyin);
                    sb.append(pinyin).append(" ");
                }
                // result is set only after the loop finishes, so a format error returns null
                // rather than a partial string.
                result = sb.toString();
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return result;
    }

	public static String spellNoneTone(String src) {
	    format.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
	    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 无音标
	    format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);// ü 以 unicode 字符输出
	    String result = null;
	    try {
	        if (src != null) {
	            StringBuilder sb = new StringBuilder();
	            for (int i = 0; i < src.length(); i++) {
	                char ch = src.charAt(i);
	                if (ch >= 'a' && ch <= 'z') {
	                    sb.append((char) (ch - 'a' + 'A'));
	                }
	                if (ch >= 'A' && ch <= 'Z') {
	                    sb.append(ch);
	                }
	                String[] arr = PinyinHelper.toHanyuPinyinStringArray(ch, format);
	                if (arr == null || arr.length == 0) {
	                    continue;
	                }
	                String s = arr[0];
	                String first = String.valueOf(s.charAt(0)).toUpperCase();
	                String srcPinyin = s.substring(1);
	                String pinyin = first.concat(srcPinyin);
	                // The empty separator joins readings directly, so "张三" gives "ZhangSan", and ü
	                // stays as the Unicode letter.
	                sb.append(pinyin).append("");
	            }
	            result = sb.toString();
	        }
	    } catch (BadHanyuPinyinOutputFormatCombination e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	
	/**
	 * Returns the first character of spell(name) in upper case, e.g. "张三" → "zhang san " → "Z",
	 * and "OT" when spell yields an empty string, as for "123". name must not be null.
	 */
	public static String getTerm(String name) {
		String term = spell(name);
		if(term != null && term.length() > 0) {
			term = "" + term.toUpperCase().charAt(0);
		} else {
			term = "OT";
		}
		return term;
	}
}
