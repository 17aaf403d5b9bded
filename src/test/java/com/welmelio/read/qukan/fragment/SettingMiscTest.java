/*
 * Tests the rest of the 设置 screen on a started MainActivity: cache size and clearing, the push
 * switch, the version check, recommended apps, feedback, and random tags. Screens that 设置 starts
 * for a result are built from the recorded intent by startForResult(). returnResult() hands the
 * finished child's code and intent back, so the settings screen handles them as it would after a
 * real return. The push test points http.proxyPort at a port with nothing listening to force a
 * network error, and then restores it. The random-tag test lays out ten chips on a fixed screen
 * and follows the chosen tags through the chips, the star, its dialog, the server and the next
 * start's menu.
 */
package com.welmelio.read.qukan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.AppRecommendActivity;
import com.welmelio.read.qukan.activity.FeedBackActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.activity.RandTagActivity;
import com.welmelio.read.qukan.activity.UpdateVersion;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.bean.Tag;
import com.welmelio.read.qukan.view.VerticalRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 设置's cache, push, version, apps, feedback and random tags, from the started app. */
public class SettingMiscTest extends AppTestBase {

	private static MainActivity openSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.setting).performClick();
		return activity;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The badge inside 检查更新 (menu rows carry the same id). */
	private static View badge(Activity activity) {
		return activity.findViewById(R.id.update).findViewById(R.id.isNew);
	}

	/** Starts what the settings screen started for a result, as the system would. */
	private static <T extends Activity> T startForResult(IntentForResult sent, Class<T> cls) {
		// Fails if the screen started some other class.
		assertEquals(cls.getName(), sent.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, sent.intent).setup().get();
	}

	/** Hands the finished child's result back to the settings screen. */
	private static void returnResult(Activity parent, Activity child, IntentForResult sent) {
		// Only a finished child has a result to hand back.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(sent.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void size(File file, long length) throws Exception {
		// setLength makes a file of the exact size without writing bytes, and the parent folders
		// are made first.
		file.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			f.setLength(length);
		}
	}

	@Test
	public void cacheShowsQukanFolderSizeAndClearDeletesIt() throws Exception {
		File qukan = new File(Environment.getExternalStorageDirectory(), "qukan");
		size(new File(qukan, "a.bin"), 1024 * 1024);
		size(new File(qukan, "ptoto/b.png"), 512 * 1024 + 12345);
		MainActivity activity = openSettings();
		// 1048576 + 536633 = 1585209 bytes, and divided by 1048576 that is 1.5118, shown as
		// 1.51MB.
		assertEquals("1.51MB", text(activity.findViewById(R.id.number)));

		ShadowDialog.reset();
		activity.findViewById(R.id.clear).performClick();
		// The dialog shows on the click itself, so it is read without waiting.
		assertEquals("清除缓存成功", toastDialogText());
		assertEquals("0.0MB", text(activity.findViewById(R.id.number)));
		// The whole folder, subfolders included, is removed.
		assertFalse(qukan.exists());
	}

	@Test
	public void pushSwitchSavesOnSuccessAndStaysOnNetworkError() throws Exception {
		MainActivity activity = openSettings();
		final View push = activity.findViewById(R.id.push);
		assertTrue(push.isSelected());

		push.performClick();
		waitFor(() -> !push.isSelected());
		// The request carries set=no and usertype=android, and isPush in the hot preferences
		// changes only after a successful reply.
		assertEquals("no", server.pushSetting().get("set"));
		assertEquals("android", server.pushSetting().get("usertype"));
		assertFalse(activity.getSharedPreferences("hot", Context.MODE_PRIVATE).getBoolean("isPush", true));

		// nothing listening: the error shows and nothing flips
		String port = System.getProperty("http.proxyPort");
		// A ServerSocket on port 0 gets a free port, and closing it leaves nothing listening
		// there, so requests through that proxy fail.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		ShadowDialog.reset();
		push.performClick();
		assertEquals("网络错误", waitForToastDialog());
		assertFalse(push.isSelected());
		assertFalse(activity.getSharedPreferences("hot", Context.MODE_PRIVATE).getBoolean("isPush", true));

		// the next tap still asks for the opposite of what the switch shows
		System.setProperty("http.proxyPort", port);
		// With the proxy restored, this tap sends yes, because the switch still shows off.
		push.performClick();
		waitFor(() -> push.isSelected());
		assertEquals("yes", server.pushSetting().get("set"));
		assertTrue(activity.getSharedPreferences("hot", Context.MODE_PRIVATE).getBoolean("isPush", false));
	}

	@Test
	public void newerServerVersionShowsBadgeAndDownload() throws Exception {
		MainActivity activity = openSettings();
		// The badge appears once the server's version reply is compared with the app's 1.0.
		waitFor(() -> badge(activity).getVisibility() == View.VISIBLE);

		activity.findViewById(R.id.update).performClick();
		UpdateVersion update = startNext(activity, UpdateVersion.class);
		assertEquals("当前版本:1.0", text(update.findViewById(R.id.current)));
		assertEquals("最新版本:1.1", text(update.findViewById(R.id.newest)));
		View download = update.findViewById(R.id.download);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.newsapp.example/download/news-1.1.apk", view.getDataString());
	}

	@Test
	public void sameVersionHidesBadgeAndDownload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Raises the installed versionName to 1.1 before start, so it equals the server's version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		final MainActivity activity = openSettings();
		final Intent[] sent = new Intent[1];
		// 检查更新 passes the server's version once the reply is in
		waitFor(() -> {
			// Each try taps 检查更新 and pops the started intent. Early taps carry no version yet, so
			// the loop repeats until one does.
			activity.findViewById(R.id.update).performClick();
			sent[0] = shadowOf(activity).getNextStartedActivity();
			return sent[0].getSerializableExtra("version") != null;
		});
		assertEquals(View.GONE, badge(activity).getVisibility());
		// The screen is built from the captured intent, because that intent was already taken off
		// the started list.
		UpdateVersion update = Robolectric.buildActivity(UpdateVersion.class, sent[0]).setup().get();
		assertEquals("当前版本:1.1", text(update.findViewById(R.id.current)));
		assertEquals("最新版本:1.1", text(update.findViewById(R.id.newest)));
		// Equal versions hide the download button.
		assertEquals(View.GONE, update.findViewById(R.id.download).getVisibility());
	}

	@Test
	public void recommendedAppsAreListedAndOpenTheirUrl() throws Exception {
		MainActivity activity = openSettings();
		activity.findViewById(R.id.app_recommend).performClick();
		AppRecommendActivity apps = startNext(activity, AppRecommendActivity.class);
		final ListView list = (ListView) apps.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Lays out the rows, which Robolectric does not do for this list on its own, so getChildAt
		// can find them.
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		assertEquals("记账本", text(row.findViewById(R.id.name)));
		assertEquals("简单好用的记账工具。", text(row.findViewById(R.id.description)));

		list.performItemClick(row, 1, 1);
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.newsapp.example/apps/account.apk", view.getDataString());
	}

	@Test
	public void feedbackIsSentAndBlankRefused() throws Exception {
		MainActivity activity = openSettings();
		// Whitespace-only text is refused, and only the second case is sent.
		String[][] cases = {{"  ", "内容不能为空"}, {"希望增加夜间模式", "反馈成功"}};
		for (String[] c : cases) {
			activity.findViewById(R.id.feedback).performClick();
			IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
			FeedBackActivity feedBack = startForResult(sent, FeedBackActivity.class);
			((EditText) feedBack.findViewById(R.id.editText)).setText(c[0]);
			feedBack.findViewById(R.id.feed_back).performClick();
			// Both cases finish with FEEDBACK, and the settings screen shows the dialog only after
			// the result reaches it.
			assertEquals(FeedBackActivity.FEEDBACK, shadowOf(feedBack).getResultCode());
			ShadowDialog.reset();
			returnResult(activity, feedBack, sent);
			assertEquals(c[1], waitForToastDialog());
		}
		// Only the non-blank text reached the server.
		assertEquals(Arrays.asList("希望增加夜间模式"), server.feedback());
	}

	/**
	 * A fixed 360 by 640 dp xhdpi screen gives the tag area a known size to place the chips in.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void randomTagsAreToggledThereAndInTheDialogAndSaved() throws Exception {
		MainActivity activity = openSettings();
		activity.findViewById(R.id.randtag).performClick();
		IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		RandTagActivity rand = startForResult(sent, RandTagActivity.class);
		final View layout = rand.findViewById(R.id.layout_tag);
		// Chips carry ids 1 to 10, and waiting until the tenth has a width means layout is done.
		waitFor(() -> layout.findViewById(10) != null && layout.findViewById(10).getWidth() > 0);
		VerticalRatingBar star = (VerticalRatingBar) rand.findViewById(R.id.star);
		List<String> user = server.userTagNames();
		Map<String, TextView> tags = new LinkedHashMap<String, TextView>();
		List<String> chosen = new ArrayList<String>();
		List<Rect> placed = new ArrayList<Rect>();
		for (int i = 1; i <= 10; i++) {
			View chip = layout.findViewById(i);
			TextView tag = (TextView) chip.findViewById(R.id.text);
			// each chip lies inside the tag area, apart from the others, its text whole
			Rect rect = new Rect(chip.getLeft(), chip.getTop(), chip.getRight(), chip.getBottom());
			assertTrue(rect.toString(), new Rect(0, 0, layout.getWidth(), layout.getHeight()).contains(rect));
			for (Rect other : placed) {
				assertFalse(rect + " " + other, Rect.intersects(rect, other));
			}
			placed.add(rect);
			assertTrue(tag.getWidth() >= tag.getPaddingLeft() + tag.getPaddingRight()
					+ tag.getPaint().measureText(text(tag)));
			tags.put(text(tag), tag);
			// A chip starts selected only if the server lists its tag for the user.
			assertEquals(user.contains(text(tag)), tag.isSelected());
			if (tag.isSelected()) {
				chosen.add(text(tag));
			}
		}
		// The asserted ratings follow the chosen count over ten chips: 4 gives 0.4 here, and 5
		// gives 0.5 after 旅游.
		assertEquals(0.4f, star.getRating(), 0.001f);

		// choosing 旅游: the star follows when its animation ends
		tags.get("旅游").performClick();
		assertTrue(tags.get("旅游").isSelected());
		chosen.add("旅游");
		// 600 ms lets the animation end, which is when the rating updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0.5f, star.getRating(), 0.001f);

		// the star's dialog lists the chosen tags; tapping the first unchooses it
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, and it opens the dialog.
		star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gridView);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			listed.add(((Tag) grid.getAdapter().getItem(i)).getName());
		}
		assertEquals(chosen, listed);
		// A null view is passed, and position 0 is the first chosen tag.
		grid.performItemClick(null, 0, 0);
		chosen.remove(listed.get(0));
		assertEquals(4, grid.getAdapter().getCount());
		assertFalse(tags.get(listed.get(0)).isSelected());
		// The removal reaches both the chip and the star.
		assertEquals(0.4f, star.getRating(), 0.001f);
		dialog.onBackPressed();

		// 退出 returns them; 设置 saves them, in the screen's order
		List<String> saved = new ArrayList<String>(tags.keySet());
		// The saved list keeps the screen's chip order, filtered to the chosen tags.
		saved.retainAll(chosen);
		rand.findViewById(R.id.out).performClick();
		assertEquals(RandTagActivity.RANDTAGRESULT, shadowOf(rand).getResultCode());
		returnResult(activity, rand, sent);
		// The settings screen saves the tags when it receives the result.
		waitFor(() -> server.userTagNames().equals(saved));

		// the menu of the next start shows them
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView menu = (ListView) again.findViewById(R.id.menu_frame).findViewById(R.id.listView);
		// Two fixed entries plus the four saved tags give 6.
		waitFor(() -> menu.getAdapter().getCount() == 6);
		List<String> names = new ArrayList<String>();
		// Indexes 2 to 5 skip 收藏 and 最新.
		for (int i = 2; i < 6; i++) {
			names.add(((MenuTag) menu.getAdapter().getItem(i)).getTagname());
		}
		assertEquals(saved, names);
	}
}
