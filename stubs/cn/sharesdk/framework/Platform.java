/*
 * Stand-in for a platform of the third-party sign-in and sharing service. Answers come at once, on
 * the calling thread: showUser completes with the profile a test signed in (see ShareSDK.signIn) or
 * else is cancelled; share keeps the parameters in ShareSDK and completes.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	/** Action code of showUser */
	private static final int ACTION_USER_INFOR = 8;
	/** Action code of share */
	private static final int ACTION_SHARE = 9;

	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	public Platform(Context context) {
		mDb = new PlatformDb(this);
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		mListener = l;
	}

	/**
	 * Kept for the callers; there is no sign-in screen to choose.
	 */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * True when a test signed this platform in.
	 */
	public boolean isValid() {
		return ShareSDK.getUserId(getName()) != null;
	}

	public void showUser(String account) {
		if (mListener == null) {
			return;
		}
		HashMap<String, Object> profile = ShareSDK.getProfile(getName());
		if (profile != null) {
			mListener.onComplete(this, ACTION_USER_INFOR, profile);
		} else {
			mListener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	public void share(ShareParams params) {
		// Nothing is sent, and the params are stored by reference, so later changes to them show
		// in getLastShareParams; the real share posts to the platform.
		ShareSDK.keepShare(getName(), params);
		if (mListener != null) {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/**
	 * What a share sends.
	 */
	public static class ShareParams {
		private String mTitle;
		private String mText;
		private String mUrl;
		private String mImageUrl;

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getText() {
			return mText;
		}

		public void setText(String text) {
			mText = text;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public String getImageUrl() {
			return mImageUrl;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}
	}
}
