package com.cyvonia.bi.util;

/**
 * 字符串工具类
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null or "". Blank text such as " " is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
