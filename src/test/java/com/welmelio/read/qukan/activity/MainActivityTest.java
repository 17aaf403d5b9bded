/*
 * Seeds a saved user JSON under the "user" preferences and then builds MainActivity. It checks
 * that start-up installed the application class, initialised push and restored the user with its
 * key. It checks tab switching to settings with a logout view shown, the menu button toggling the
 * sliding menu, and that a second back press is needed to finish.
 */
package com.welmelio.read.qukan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.application.MainApplication;
import com.welmelio.read.qukan.data.CommonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startsWithTabsMenuSavedUserAndExitsOnSecondBack() throws Exception {
		// commit writes synchronously before the activity is built, so start-up reads the seeded
		// user.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("user", "{\"myuid\":\"7\",\"mykey\":\"k7\",\"nickname\":\"小明\"}").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		assertTrue(JPushInterface.isInited());
		assertEquals("7", CommonData.getInstance().getmUser().getMyuid());
		assertEquals("k7", CommonData.getInstance().getmUser().getMykey());

		TextView title = (TextView) activity.findViewById(R.id.title);
		assertEquals("资讯", title.getText().toString());
		assertTrue(activity.findViewById(R.id.information).isSelected());

		activity.findViewById(R.id.setting).performClick();
		assertEquals("设置", title.getText().toString());
		assertTrue(activity.findViewById(R.id.setting).isSelected());
		assertFalse(activity.findViewById(R.id.information).isSelected());
		View logout = activity.findViewById(R.id.logout);
		// With a user restored, the settings tab shows a logout view.
		assertTrue(logout != null && logout.isShown());

		SlidingMenu menu = activity.getSlidingMenu();
		assertFalse(menu.isMenuShowing());
		activity.findViewById(R.id.menu).performClick();
		assertTrue(menu.isMenuShowing());
		activity.findViewById(R.id.menu).performClick();
		assertFalse(menu.isMenuShowing());

		// The first back press only shows a toast and keeps the activity; the second finishes it.
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
