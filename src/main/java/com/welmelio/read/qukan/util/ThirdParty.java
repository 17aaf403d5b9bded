/*
 * Starts a third-party login by asking a ShareSDK platform for the user profile and forwards the
 * result to one listener. authorize installs a callback on the platform, sets SSO off, then calls
 * showUser. Each callback reaches the listener only for action 8 and only when a listener is set.
 */
package com.welmelio.read.qukan.util;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ThirdParty {

	private OnAuthorizeListener mOnAuthorizeListener;

	public void authorize(Platform plat) {
		plat .setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable throwable) {
				// 操作失败的处理代码（8：获取用户资料）
				if (action == 8) {
					if (mOnAuthorizeListener != null) {
						mOnAuthorizeListener.onError();
					}
				}
				// The stack trace is printed for every action, including those not forwarded.
				throwable.printStackTrace();
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				// 操作成功的处理代码,res是返回的用户资料
				if (action == 8) {
					if (mOnAuthorizeListener != null) {
						// The user id is read from the platform's store when the profile request
						// completes.
						mOnAuthorizeListener.onComplete(plat.getName(),
								plat.getDb().getUserId(), res);
					}
				}
			}

			@Override
			public void onCancel(Platform plat, int action) {
				// 操作取消的处理代码
				if (action == 8) {
					if (mOnAuthorizeListener != null) {
						mOnAuthorizeListener.onCancel();
					}
				}
				
			}

		});
		 // true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);

		// A platform that is already authorized reuses its stored user id; otherwise null is
		// passed.
		String userId = null;
		if (plat.isValid()) {
			userId = plat.getDb().getUserId();
		}
		plat.showUser(userId);// 获取用户资料
	}

	/**
	 * 设置OnAuthorizeListener
	 * 
	 * @param l
	 */
	public void setOnAuthorizeListener(OnAuthorizeListener l) {
		mOnAuthorizeListener = l;
	}

	/**
	 * 第三方登录监听器
	 * 
	 * @ClassName OnAuthorizeListener
	 */
	public interface OnAuthorizeListener {
		void onComplete(String platName, String userId,
				HashMap<String, Object> res);

		void onCancel();

		void onError();
	}

}
