/*
 * Covers login, registration and third-party sign-in, starting from the settings tab. openLogin
 * builds MainActivity, switches to settings, taps the head view and builds LoginActivity from the
 * intent started for a result. openForResult does the same for any button on any activity. Results
 * travel back through returnResult, keyed by the child's own intent, and successful logins are
 * checked against the stub server's users. ShareSDK.signIn stages a platform profile before each
 * third-party click, and the @After hook resets that state so no profile carries into the next
 * test.
 */
package com.welmelio.read.qukan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.data.CommonData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

public class LoginActivityTest extends AppTestBase {

	private MainActivity main;
	private Intent loginIntent;

	@After
	public void signOut() {
		ShareSDK.reset();
	}

	/** 设置 tab, logged out: a tap on the head starts LoginActivity for the fragment's result. */
	private LoginActivity openLogin() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.setting);
		click(main, R.id.head);
		// The request is read from MainActivity, so later results for this login are returned to
		// main.
		loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
	}

	private static <T extends Activity> T openForResult(Activity from, int id, Class<T> cls) {
		click(from, id);
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Returns the child's result to its parent as the system would. */
	private static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/**
	 * Fills both fields and clears the dialog record, so the returned text comes from this click's
	 * dialog.
	 */
	private static String submit(Activity a, String name, String password, int button) throws Exception {
		((EditText) a.findViewById(R.id.name)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText(password);
		ShadowDialog.reset();
		click(a, button);
		return waitForToastDialog();
	}

	/**
	 * Takes alternating keys and values: profile("id", 5001L) gives {id=5001}. An odd count throws
	 * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
	 */
	private static HashMap<String, Object> profile(Object... kv) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		return p;
	}

	@Test
	public void loginFromSettingSavesUserAndShowsProfile() throws Exception {
		// Registered directly through the api, and awaited on the server, before the screens open.
		new SettingApi().regist("tom", "pw1");
		waitFor(() -> server.user("tom") != null);
		LoginActivity login = openLogin();

		((EditText) login.findViewById(R.id.name)).setText("tom");
		((EditText) login.findViewById(R.id.password)).setText("pw1");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		assertEquals(LoginActivity.LOGINSUCCESS, shadowOf(login).getResultCode());
		String uid = (String) server.user("tom").get("uid");
		assertEquals(uid, CommonData.getInstance().getmUser().getMyuid());

		// Once main receives the result, the stored "user" preference holds the uid and the
		// settings name shows the user's name.
		returnResult(main, login);
		String saved = main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", "");
		assertTrue(saved, saved.contains("\"myuid\":\"" + uid + "\""));
		TextView name = (TextView) main.findViewById(R.id.name);
		waitFor(() -> name.getText().toString().equals("名字tom"));
	}

	@Test
	public void emptyFieldsAndRefusalsShowMessages() throws Exception {
		new SettingApi().regist("tom", "pw1");
		waitFor(() -> server.user("tom") != null);
		LoginActivity login = openLogin();
		// A single space counts as empty for the user name, and for the password on registration.
		assertEquals("用户名不能为空", submit(login, " ", "pw1", R.id.login));
		assertEquals("密码不能为空", submit(login, "tom", "", R.id.login));
		assertEquals("密码错误", submit(login, "tom", "bad", R.id.login));

		RegistActivity regist = openForResult(login, R.id.regist, RegistActivity.class);
		assertEquals("用户名不能为空", submit(regist, "", "pw", R.id.regist));
		assertEquals("密码不能为空", submit(regist, "ann", " ", R.id.regist));
		assertEquals("用户名已存在", submit(regist, "tom", "pw2", R.id.regist));
		// Every refusal leaves both screens open and no user set.
		assertTrue(!regist.isFinishing() && !login.isFinishing());
		assertEquals(null, CommonData.getInstance().getmUser());
	}

	@Test
	public void registerClosesBothScreensWithUser() throws Exception {
		LoginActivity login = openLogin();
		RegistActivity regist = openForResult(login, R.id.regist, RegistActivity.class);

		assertEquals("注册成功", submit(regist, "ann", "pw2", R.id.regist));
		assertEquals(null, CommonData.getInstance().getmUser());
		// Right after success no user is set yet. Only after the main looper advances 2100 ms has
		// the screen finished with REGISTSUCCESS and the user.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(regist.isFinishing());
		assertEquals(RegistActivity.REGISTSUCCESS, shadowOf(regist).getResultCode());
		assertEquals(server.user("ann").get("uid"), CommonData.getInstance().getmUser().getMyuid());

		// A REGISTSUCCESS result makes LoginActivity finish with LOGINSUCCESS as well.
		returnResult(login, regist);
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.LOGINSUCCESS, shadowOf(login).getResultCode());
	}

	@Test
	public void thirdPartyLoginOnBothScreens() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.sina);
		// With no profile staged, the sina button reports the auth_cancel text.
		assertEquals(login.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());

		// An empty screen_name is refused as incomplete. The full profile then logs in, storing
		// gender "m" as "1".
		ShareSDK.signIn("SinaWeibo", "5001", profile("screen_name", "", "id", 5001L));
		ShadowDialog.reset();
		click(login, R.id.sina);
		assertEquals("授权信息不完整", waitForToastDialog());
		ShareSDK.signIn("SinaWeibo", "5001", profile("screen_name", "weibo_li", "id", 5001L, "gender", "m",
				"description", "", "location", "", "avatar_large", "", "name", "李"));
		click(login, R.id.sina);
		waitFor(login::isFinishing);
		assertEquals(LoginActivity.LOGINSUCCESS, shadowOf(login).getResultCode());
		assertEquals("1", server.user("weibo_li").get("gender"));
		assertEquals(server.user("weibo_li").get("uid"), CommonData.getInstance().getmUser().getMyuid());

		// RegistActivity: the same with tencent
		CommonData.getInstance().setmUser(null);
		login = openLogin();
		RegistActivity regist = openForResult(login, R.id.regist, RegistActivity.class);
		ShareSDK.signIn("TencentWeibo", "t1", profile("name", "", "openid", "t1", "sex", 2));
		ShadowDialog.reset();
		click(regist, R.id.tencent);
		assertEquals("授权信息不完整", waitForToastDialog());
		ShareSDK.signIn("TencentWeibo", "t1", profile("name", "qq_wang", "openid", "t1", "sex", 2, "nick", "王"));
		click(regist, R.id.tencent);
		waitFor(regist::isFinishing);
		assertEquals(RegistActivity.REGISTSUCCESS, shadowOf(regist).getResultCode());
		// The profile's nick becomes the stored nickname.
		assertEquals("王", server.user("qq_wang").get("nickname"));
		returnResult(login, regist);
		assertTrue(login.isFinishing());

		// back from RegistActivity, qq on LoginActivity still closes LoginActivity
		CommonData.getInstance().setmUser(null);
		login = openLogin();
		regist = openForResult(login, R.id.regist, RegistActivity.class);
		// Leaving registration with back returns a non-success result, which keeps LoginActivity
		// open for the QQ button.
		click(regist, R.id.back);
		returnResult(login, regist);
		ShareSDK.signIn("QQ", "ABCDEF0123456789", profile("gender", "女", "nickname", "小Q"));
		click(login, R.id.qq);
		waitFor(login::isFinishing);
		assertEquals(LoginActivity.LOGINSUCCESS, shadowOf(login).getResultCode());
		// The QQ account is stored under the first ten characters of the staged id.
		assertNotNull(server.user("ABCDEF0123"));
	}
}
