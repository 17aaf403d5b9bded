/*
 * Collects share content through setters and, on show, builds a dialog with one button per
 * platform. A platform button copies the stored title, text, url and image url into ShareSDK share
 * parameters at click time, so setters called while the dialog is open still apply. It then shares
 * and dismisses the dialog. finish and onFinish act on the last dialog shown, and show first
 * dismisses any earlier one.
 */
package com.welmelio.read.qukan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/**
 * 一键分享: a dialog listing the platforms; choosing one shares the title, text, url and image url
 * there and closes the dialog.
 * 
 * @ClassName OnekeyShare
 */
public class OnekeyShare {

	private String mNotificationTitle;
	private String mTitle;
	private String mText;
	private String mUrl;
	private String mImageUrl;
	private boolean mDisableSSO = false;

	/**
	 * Null until show is first called.
	 */
	private Dialog mDialog;

	/**
	 * The title becomes the dialog's title; there is no notification to show the icon in.
	 */
	public void setNotification(int icon, String title) {
		mNotificationTitle = title;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	/**
	 * The platforms are always listed in a dialog.
	 */
	public void setDialogMode() {
	}

	/**
	 * 在自动授权时禁用SSO方式
	 */
	public void disableSSOWhenAuthorize() {
		mDisableSSO = true;
	}

	/**
	 * True while the share dialog is open.
	 */
	public boolean onFinish() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * Closes the share dialog.
	 */
	public void finish() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Opens the dialog: 新浪微博, 腾讯微博, QQ and 取消.
	 */
	public void show(final Context context) {
		// Dismisses a dialog left from an earlier show before mDialog is replaced.
		finish();
		final Dialog dialog = new Dialog(context);
		if (mNotificationTitle != null) {
			dialog.setTitle(mNotificationTitle);
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The platform object is built on each click, from the context passed to show.
		layout.addView(createButton(context, "新浪微博", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(new SinaWeibo(context));
			}
		}));
		layout.addView(createButton(context, "腾讯微博", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(new TencentWeibo(context));
			}
		}));
		layout.addView(createButton(context, "QQ", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(new QQ(context));
			}
		}));
		layout.addView(createButton(context, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		dialog.setContentView(layout);
		// Stored before showing, so the buttons' finish calls reach this dialog.
		mDialog = dialog;
		dialog.show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(mTitle);
		params.setText(mText);
		params.setUrl(mUrl);
		params.setImageUrl(mImageUrl);
		// SSOSetting is called only after disableSSOWhenAuthorize; otherwise the platform is
		// shared through untouched.
		if (mDisableSSO) {
			platform.SSOSetting(true);
		}
		platform.share(params);
		// The dialog is dismissed once share returns.
		finish();
	}

	private Button createButton(Context context, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
}
