/*
 * Drives the 专题 tab of MainActivity: each pull on its PullToRefreshScrollView swaps the single
 * topic image for the next or the previous topic, and tapping the image starts an activity
 * carrying that topic's article. start() opens the tab and waits for the first topic; pullAndTap()
 * pulls, waits for a new image view and reads the topic id from the launch it triggers. Pulling up
 * moves forward (902, 903) and pulling down moves back (901). Past the last topic, or when the
 * server fails, a dialog appears and the view scrolls back to 0.
 */
package com.welmelio.read.qukan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.ArticleDetailsActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.activity.SpecialListActivity;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.view.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SpecialFragmentTest extends AppTestBase {

	private MainActivity activity;
	private PullToRefreshScrollView ptr;
	private ViewGroup content;

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(activity, R.id.special);
		ptr = (PullToRefreshScrollView) tabPage(activity, 2).findViewById(R.id.scrollView);
		content = (ViewGroup) tabPage(activity, 2).findViewById(R.id.content);
		// One child in content means the first topic page has loaded.
		waitFor(() -> content.getChildCount() == 1);
	}

	/** Pulls, waits for the new image, taps it and returns the topic it opens. */
	private String pullAndTap(boolean down) throws Exception {
		final View old = image();
		pull(ptr, down);
		// Compares identity: a page change must put in a new ImageView, and a new bitmap in the
		// same view would never end this wait.
		waitFor(() -> image() != old);
		return tap();
	}

	private ImageView image() {
		return (ImageView) content.findViewById(R.id.image);
	}

	private String tap() {
		image().performClick();
		// Takes the next started launch off Robolectric's queue, so each tap is read exactly once.
		return ((Article) shadowOf(activity).getNextStartedActivity().getSerializableExtra("article")).getArticleid();
	}

	@Test
	public void specialTabShowsTopicImagePagesAndOpensTopicList() throws Exception {
		start();
		assertEquals("专题", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		// a 600x400 topic image across the 320 px wide screen
		ImageView image = image();
		assertEquals(320, image.getLayoutParams().width);
		// Height follows the image's aspect ratio at full width: 400 × 320 / 600 = 213.3, which
		// becomes 213.
		assertEquals(213, image.getLayoutParams().height);
		// The drawable keeps its own 600-pixel width; only the layout size is scaled.
		assertEquals(600, image.getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, tabPage(activity, 2).findViewById(R.id.progress).getVisibility());
		assertEquals(0, ptr.getScrollY());

		assertEquals("902", pullAndTap(false));
		assertEquals("901", pullAndTap(true));
		// Pulling down on the first topic stays at 901 and, unlike going past the last topic,
		// shows no dialog.
		ShadowDialog.reset();
		assertEquals("901", pullAndTap(true));
		assertNull(ShadowDialog.getLatestDialog());

		image().performClick();
		// The earlier taps' launches were already taken off the queue, so this one is the launch
		// from the latest tap.
		SpecialListActivity topic = startNext(activity, SpecialListActivity.class);
		ListView list = (ListView) topic.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("人工智能走进课堂", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		// Position 1 is the article whose title was checked just above, so the details page must
		// show that title.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ArticleDetailsActivity details = startNext(topic, ArticleDetailsActivity.class);
		TextView title = (TextView) details.findViewById(R.id.title);
		waitFor(() -> "人工智能走进课堂".equals(title.getText().toString()));
	}

	@Test
	public void aFailedTopicImageEndsThePullAndTheNextPullLoads() throws Exception {
		start();
		ImageLoader loader = ImageLoader.getInstance();
		loader.clearMemoryCache();
		loader.clearDiskCache();
		// With both caches emptied and downloads denied, the next topic image cannot load.
		loader.denyNetworkDownloads(true);
		try {
			pull(ptr, false);
			// The pull still ends and scrolls back to 0 after the image fails.
			waitFor(() -> ptr.getScrollY() == 0);
		} finally {
			// ImageLoader is a shared instance, so downloads are allowed again even if the wait
			// fails.
			loader.denyNetworkDownloads(false);
		}
		// Getting 903 here shows that the failed pull still moved the position on to 902.
		assertEquals("903", pullAndTap(false));
	}

	@Test
	public void pullingPastTheLastTopicOrFailingShowsDialogs() throws Exception {
		start();
		assertEquals("902", pullAndTap(false));
		assertEquals("903", pullAndTap(false));
		ShadowDialog.reset();
		pull(ptr, false);
		assertEquals("没有更多专题了", waitForToastDialog());
		// The last topic stays on screen after the refused pull.
		assertEquals("903", tap());
		assertEquals(0, ptr.getScrollY());

		// With the server stopped, even a pull down fails with the network error dialog.
		server.stop();
		ShadowDialog.reset();
		pull(ptr, true);
		assertEquals("网络错误", waitForToastDialog());
		assertEquals(0, ptr.getScrollY());
	}
}
