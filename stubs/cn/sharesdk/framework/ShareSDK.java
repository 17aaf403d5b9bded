/*
 * Stand-in for the third-party sign-in and sharing service: no network and nobody signed in.
 * Tests sign a platform in with signIn, and read what was shared with getLastSharePlatform and
 * getLastShareParams; reset clears it all.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static boolean sInited;
	private static final HashMap<String, String> sUserIds = new HashMap<String, String>();
	private static final HashMap<String, HashMap<String, Object>> sProfiles = new HashMap<String, HashMap<String, Object>>();
	private static String sLastSharePlatform;
	private static Platform.ShareParams sLastShareParams;

	public static synchronized void initSDK(Context context) {
		// Only sets a flag and ignores the context, whereas ShareSDK's initSDK sets the SDK up for
		// the app.
		sInited = true;
	}

	public static synchronized boolean isInited() {
		return sInited;
	}

	/**
	 * Test hook: the platform with this name is signed in as userId, and showUser reports profile.
	 */
	public static synchronized void signIn(String platformName, String userId, HashMap<String, Object> profile) {
		sUserIds.put(platformName, userId);
		sProfiles.put(platformName, profile == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(profile));
	}

	/**
	 * Test hook: the platform with this name is no longer signed in.
	 */
	public static synchronized void signOut(String platformName) {
		sUserIds.remove(platformName);
		sProfiles.remove(platformName);
	}

	/**
	 * Test hook: nothing signed in, nothing shared, not initialised.
	 */
	public static synchronized void reset() {
		sInited = false;
		sUserIds.clear();
		sProfiles.clear();
		sLastSharePlatform = null;
		sLastShareParams = null;
	}

	/**
	 * Test hook: the name of the platform last shared to, or null.
	 */
	public static synchronized String getLastSharePlatform() {
		return sLastSharePlatform;
	}

	/**
	 * Test hook: the parameters of the last share, or null.
	 */
	public static synchronized Platform.ShareParams getLastShareParams() {
		return sLastShareParams;
	}

	static synchronized String getUserId(String platformName) {
		return sUserIds.get(platformName);
	}

	/**
	 * A copy of the signed-in profile, or null when the platform is not signed in.
	 */
	static synchronized HashMap<String, Object> getProfile(String platformName) {
		HashMap<String, Object> profile = sProfiles.get(platformName);
		return profile == null ? null : new HashMap<String, Object>(profile);
	}

	static synchronized void keepShare(String platformName, Platform.ShareParams params) {
		sLastSharePlatform = platformName;
		sLastShareParams = params;
	}
}
