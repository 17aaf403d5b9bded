/*
 * Callback for a request whose reply carries one typed payload.
 */
package com.welmelio.read.qukan.api.listener;

public interface OnDataListener<T> extends OnErrorListener {
	public void onData(boolean isSuccess, T data, String errorno, String message);
}
