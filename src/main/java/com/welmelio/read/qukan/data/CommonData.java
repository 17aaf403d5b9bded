/*
 * Process-wide holder, created lazily as one shared instance, for the current user, a device id, a
 * Handler and a download-in-progress flag. Only getInstance is synchronized; the getters and
 * setters are not, so cross-thread changes are not guarded.
 */
package com.welmelio.read.qukan.data;

import android.os.Handler;

import com.welmelio.read.qukan.bean.User;

public class CommonData {
	
	public static final String BASEDIR = "/qukan";
	private static CommonData mInstance;
	
	private User mUser;
	
	private String udid;
	
	private Handler mHandler;
	
	private boolean isDownLoading;
	
	private CommonData(){
		
	}
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot each create their own
	 * instance.
	 */
	public synchronized static CommonData getInstance(){
		if(mInstance == null){
			mInstance = new CommonData();
		}
		return mInstance;
	}

	public User getmUser() {
		return mUser;
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;
	}

	
	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}
	

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	

}
