/*
 * Shared failure callback that the data, list and no-data listeners all extend.
 */
package com.welmelio.read.qukan.api.listener;

import com.welmelio.read.qukan.api.ErrorCode;

/**
 * @Title: OnErrorListener.java
 * @Description: 错误监听接口
 */
public interface OnErrorListener {
	public void onError(ErrorCode error);
}
