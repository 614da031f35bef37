package com.lorrovik.util.errcode;

/**
 * 错误码定义
 */
public interface ErrCode {
	/**
	 * 操作成功
	 */
	int SUCCESS = 0;
	/**
	 * 操作失败
	 */
	int ERROR = -1;
}
