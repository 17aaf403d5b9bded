/*
 * Stand-in for the stored sign-in of a platform of the third-party sign-in and sharing service.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final Platform mPlatform;

	PlatformDb(Platform platform) {
		mPlatform = platform;
	}

	/**
	 * The id a test signed the platform in with, or null.
	 */
	public String getUserId() {
		return ShareSDK.getUserId(mPlatform.getName());
	}
}
