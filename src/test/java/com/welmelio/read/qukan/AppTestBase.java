/*
 * Base for Robolectric tests of the app against the stub news server. Each test gets a fresh
 * server, the JVM proxy properties aimed at it, and the CommonData user, handler and download flag
 * cleared. Background requests finish on their own threads, so waitFor idles the main looper in a
 * loop until their results are posted and a condition holds.
 */
package com.welmelio.read.qukan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.activity.ArticleDetailsActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.view.PullToRefreshBase;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import stubserver.NewsServer;

/**
 * Starts the stub news server for each test and points the app's HTTP at it through the JVM's
 * proxy setting; the app keeps its own host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected NewsServer server;

	@Before
	public void startServer() {
		server = NewsServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		// The port actually in use is read back through getPort.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Marked as mounted, so code that checks external storage goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// CommonData is a shared singleton, so without this its state would carry over from the
		// previous test.
		CommonData.getInstance().setmUser(null);
		CommonData.getInstance().setmHandler(null);
		CommonData.getInstance().setDownLoading(false);
	}

	@After
	public void stopServer() {
		// These properties are JVM-wide, so they are removed to keep them from reaching later
		// tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Points the app's HTTP at a closed port, so requests fail with 网络错误, or back at the server. */
	protected void offline(boolean off) throws IOException {
		int port = server.getPort();
		if (off) {
			// A port is bound and closed at once, so nothing listens on it and connections are
			// refused.
			ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			port = closed.getLocalPort();
			closed.close();
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Runs the main looper until the condition holds, while background requests finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check after the ten seconds, so a condition that turns true at the end still
		// passes and a false one fails with this message.
		assertTrue("condition not met in time", condition.call());
	}

	/** Waits until the newest dialog is a ToastDialog showing a message and returns it. */
	protected static String waitForToastDialog() throws Exception {
		waitFor(() -> toastDialogText() != null);
		return toastDialogText();
	}

	protected static String toastDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog counts as no message, so a waiting caller keeps polling.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView msg = (TextView) dialog.findViewById(R.id.msg);
		return msg == null ? null : String.valueOf(msg.getText());
	}

	/** Starts the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each call sees the next one started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName() + " but got " + intent,
				intent != null && intent.getComponent().getClassName().equals(cls.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	/** Starts MainActivity, taps the given row of the 资讯 list and waits for the article's text. */
	protected static ArticleDetailsActivity openArticle(final int row) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.viewPager)
				.findViewById(R.id.listView)).getRefreshableView();
		// Headers are skipped, so row 0 is the first data row; e.g. with one header, row 0 is
		// position 1.
		final int pos = list.getHeaderViewsCount() + row;
		waitFor(() -> list.getAdapter().getCount() > pos);
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		final ArticleDetailsActivity article = startNext(main, ArticleDetailsActivity.class);
		waitFor(() -> ((LinearLayout) article.findViewById(R.id.content)).getChildCount() > 0);
		return article;
	}

	/** Registers a user on the stub server through SettingApi and makes it CommonData's user. */
	protected static User logIn(String name) throws Exception {
		final User[] user = new User[1];
		SettingApi api = new SettingApi();
		api.setOnRegistListener(new OnDataListener<User>() {
			@Override
			public void onData(boolean status, User data, String errorno, String message) {
				user[0] = data;
			}

			@Override
			public void onError(ErrorCode error) {
			}
		});
		// Only onData fills user[0]. An error leaves it null, and waitFor fails after ten seconds.
		api.regist(name, "secret");
		waitFor(() -> user[0] != null);
		CommonData.getInstance().setmUser(user[0]);
		return user[0];
	}

	/** A finger going down at (x, y) in the view, moving by (dx, dy) and lifting. */
	protected static void swipe(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Events go through dispatchTouchEvent, so interception by the view and its children runs
		// as it would for a real finger.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			// Eight evenly spaced moves 10 ms apart; e.g. dy 250 advances 31.25 px per step.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/**
	 * A user's pull down (or up): scrolls the content to its top (or bottom) first, then pulls on
	 * past it and lets go.
	 */
	protected static void pull(PullToRefreshBase<?> view, boolean down) {
		float x = view.getWidth() / 2f, y = down ? 20 : view.getHeight() - 20, dy = down ? 250 : -250;
		// Up to ten swipes scroll the content toward the end. The looper idles after each one so
		// the scroll settles before canScrollVertically is asked again.
		for (int i = 0; i < 10 && view.getRefreshableView().canScrollVertically(down ? -1 : 1); i++) {
			swipe(view, x, y, 0, dy);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The final swipe starts with the end reached, so it becomes a pull and its release can
		// start a refresh.
		swipe(view, x, y, 0, dy);
	}

	/** The view of the content pager's page (0 资讯, 1 热点, 2 专题, 3 设置). */
	protected static View tabPage(FragmentActivity activity, int index) {
		// The tag FragmentPagerAdapter gives its fragments, built from the pager's id and the page
		// index.
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
		return f.getView();
	}
}
