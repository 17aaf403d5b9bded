/*
 * Application subclass that starts the JPush client once, when the app process is created.
 */
package com.welmelio.read.qukan.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process, before any activity is created.
		JPushInterface.init(this);
	}

}
