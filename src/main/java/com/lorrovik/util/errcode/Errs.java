package com.lorrovik.util.errcode;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码对应的提示信息
 */
public class Errs {

	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
	static {
		MESSAGES.put(ErrCode.SUCCESS, "操作成功");
		MESSAGES.put(ErrCode.ERROR, "操作失败");
	}

	/**
	 * 取错误码的提示信息，未定义的错误码取ERROR的信息
	 * 
	 * @param code 错误码
	 * @return 提示信息
	 */
	public static String err(Integer code) {
		String message = MESSAGES.get(code);
		return null == message ? MESSAGES.get(ErrCode.ERROR) : message;
	}

	/**
	 * 取错误码的提示信息，并以参数格式化(String.format)
	 * 
	 * @param code   错误码
	 * @param params 参数
	 * @return 提示信息
	 */
	public static String errWithParams(Integer code, Object... params) {
		return String.format(err(code), params);
	}
}
