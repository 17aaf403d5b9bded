/*
 * Stand-in for the push service: init only remembers that it was called.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean sInited;

	public static synchronized void init(Context context) {
		sInited = true;
	}

	public static synchronized boolean isInited() {
		return sInited;
	}
}
