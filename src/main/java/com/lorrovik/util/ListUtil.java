package com.lorrovik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List工具类
 */
public class ListUtil {

	/**
	 * 取列表中每个对象的指定属性
	 * 
	 * @param list  对象列表
	 * @param props 属性名
	 * @return Map列表，list为null时返回null
	 */
	public static List<Map<String, Object>> filterFromObjectProp(List<?> list, String... props) {
		return filter(list, false, props);
	}

	/**
	 * 取列表中每个对象的指定属性，属性写作 属性名:别名
	 * 
	 * @param list  对象列表
	 * @param props 属性名:别名
	 * @return Map列表，list为null时返回null
	 */
	public static List<Map<String, Object>> filterFromObjectPropWithNickname(List<?> list, String... props) {
		return filter(list, true, props);
	}

	private static List<Map<String, Object>> filter(List<?> list, boolean withNickname, String... props) {
		if (null == list) {
			return null;
		}
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		for (Object obj : list) {
			ret.add(withNickname ? MapUtil.filterFromObjectPropWithNickname(obj, props) : MapUtil.filterFromObjectProp(obj, props));
		}
		return ret;
	}
}
