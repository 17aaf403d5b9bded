/*
 * Callback for a request whose reply carries a list of typed items.
 */
package com.welmelio.read.qukan.api.listener;

import java.util.List;

public interface OnListListener<T> extends OnErrorListener {
	public void onList(boolean isSuccess, List<T> list, String errorno,
					   String message);
}
