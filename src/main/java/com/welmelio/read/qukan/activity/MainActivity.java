/*
 * Hosts the main screen: a content frame above a left sliding menu frame, filled with
 * ContentFragment and MenuFragment. On creation it initialises ShareSDK, stores the Wi-Fi MAC
 * address as CommonData's udid, and restores any saved User from preferences into CommonData. Back
 * must be pressed twice within three seconds to leave.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.api.JsonParser;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.fragment.ContentFragment;
import com.welmelio.read.qukan.fragment.ContentFragment.MenuClickListener;
import com.welmelio.read.qukan.fragment.MenuFragment;
import com.welmelio.read.qukan.util.ToastUtil;

public class MainActivity extends SlidingFragmentActivity {
	
	/**
	 * True for 3000 ms after a first back press; a second press inside that window finishes the
	 * activity.
	 */
	private boolean mExiting = false;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.layout_menu_frame);
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		CommonData.getInstance().setUdid(wm.getConnectionInfo().getMacAddress());
		final SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		ContentFragment contentFragment = new ContentFragment();
		MenuFragment menuFragment = new MenuFragment();
		t.replace(R.id.content_frame, contentFragment);
		t.replace(R.id.menu_frame, menuFragment);
		t.commit();
		// The content fragment's menu click is routed to the sliding menu captured as sm.
		contentFragment.setOnMenuClickListener(new MenuClickListener() {
			
			@Override
			public void onClick() {
				if (sm.isMenuShowing()) {
					sm.showMenu(false);
				} else {
					sm.showMenu(true);
				}
			}
		});
		
		mToast = ToastUtil.showToast(MainActivity.this);
		
		// A user saved as JSON under the key user in the private user preferences file is
		// restored; a missing entry, or a parse returning null, leaves CommonData's user
		// unchanged.
		SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("user", Activity.MODE_PRIVATE);
		String user_json = sharedPreferences.getString("user", null);
		if (user_json != null) {
			User user = JsonParser.parse(user_json, User.class);
			if (user != null) {
				CommonData.getInstance().setmUser(user);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mExiting) {
			finish();
		} else {
			mExiting = true;
			// For example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s show the hint
			// twice, since the flag was reset at 3 s.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mExiting = false;
				}
			}, 3000);
			mToast.setText("再按一次退出程序");
			mToast.show();
		}
	}
}
