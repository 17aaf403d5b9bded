package com.welmelio.read.qukan.api.listener;

/**
 * For replies with no payload: only success, message and raw result.
 */
public interface OnNoDataListener extends OnErrorListener {
    public void onData(boolean isSuccess, String msg,String result);
}
