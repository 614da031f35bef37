package com.lorrovik.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 字符串转整数
	 * 
	 * @param str 数字串，如 "2026"
	 * @return 整数值
	 */
	public static int strToInt(String str) {
		return Integer.parseInt(str);
	}

	/**
	 * 判断是否为空串
	 * 
	 * @param str
	 * @return true:null或""
	 */
	public static boolean isNull(String str) {
		return null == str || str.length() == 0;
	}
}
