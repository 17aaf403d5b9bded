package com.welmelio.read.qukan.api.listener;

/**
 * For replies with no payload: only success, error number and message.
 */
public interface OnNoDataListener extends OnErrorListener {
    public void onData(boolean isSuccess, String errorno, String message);
}
