/*
 * Tests the first tab of MainActivity: a ViewPager of focus articles sits in the list's one
 * header, and pages of articles follow it. start() fills the fields and waits for five rows and
 * three focus pages, and rows() and rowTitle() count and index past that header. A pull up appends
 * the next page and a pull down reloads the first. Taps on rows and on the header image open
 * articles. Horizontal swipes over the pager are dispatched to the SlidingMenu, which shows that
 * the menu takes the swipe only on the first image. The last test walks to the end of the pages
 * and through failed requests.
 */
package com.welmelio.read.qukan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.ArticleDetailsActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class InformationFragmentTest extends AppTestBase {

	private MainActivity activity;
	private PullToRefreshListView ptr;
	private ListView list;
	private ViewPager pager;

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ptr = (PullToRefreshListView) tabPage(activity, 0).findViewById(R.id.listView);
		list = ptr.getRefreshableView();
		pager = (ViewPager) list.findViewById(R.id.viewPager);
		// Five articles follow the header, and the focus pager's adapter has three pages.
		waitFor(() -> rows() == 5 && pager.getAdapter().getCount() == 3);
	}

	private int rows() {
		return list.getCount() - list.getHeaderViewsCount();
	}

	private String rowTitle(int row) {
		// The index is offset by one to step over the single header view.
		return ((Article) list.getItemAtPosition(row + 1)).getTitle();
	}

	@Test
	public void newsTabShowsFocusPagerAndPagedListAndOpensArticles() throws Exception {
		start();
		assertEquals("资讯", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("量子芯片取得新进展", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("量子芯片取得新进展", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertEquals("实验室发布新一代芯片。", ((TextView) list.getChildAt(1).findViewById(R.id.description)).getText().toString());

		// A pull up appends the next page of five, and pull(ptr, true) pulls down and reloads only
		// the first page.
		pull(ptr, false);
		waitFor(() -> rows() == 10);
		assertEquals("卫星互联网提速", rowTitle(4));
		assertEquals("机器人马拉松开跑", rowTitle(5));
		assertEquals(0, ptr.getScrollY());

		pull(ptr, true);
		waitFor(() -> rows() == 5);
		assertEquals("量子芯片取得新进展", rowTitle(0));
		assertEquals(0, ptr.getScrollY());

		// a tap on the second row opens its article
		int pos = list.getFirstVisiblePosition();
		// The child index is the adapter position minus the first visible position, so position 2
		// maps to the right child even after scrolling.
		list.performItemClick(list.getChildAt(2 - pos), 2, 0);
		ArticleDetailsActivity details = startNext(activity, ArticleDetailsActivity.class);
		TextView title = (TextView) details.findViewById(R.id.title);
		waitFor(() -> "新款手机发布".equals(title.getText().toString()));

		// a tap on the header image opens the focus article it shows
		View image = pager.getChildAt(0);
		// A move of 3 by 4 pixels stays a tap, so the pager opens the article on its first page,
		// 1001.
		swipe(image, 100, 40, 3, 4);
		Article article = (Article) shadowOf(activity).getNextStartedActivity().getSerializableExtra("article");
		assertEquals("1001", article.getArticleid());
	}

	@Test
	public void headerPagerKeepsTheMenuSwipeOnItsFirstImageOnly() throws Exception {
		start();
		SlidingMenu menu = activity.getSlidingMenu();
		int[] at = new int[2], base = new int[2];
		pager.getLocationInWindow(at);
		menu.getLocationInWindow(base);
		// The point lies 160 by 90 pixels inside the pager and is given in the menu's own
		// coordinates, because the swipes are dispatched to the menu.
		float x = at[0] - base[0] + 160, y = at[1] - base[1] + 90;

		swipe(menu, x, y, -200, 0);
		settle();
		assertEquals(1, pager.getCurrentItem());
		swipe(menu, x, y, 200, 0);
		settle();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(menu.isMenuShowing());
		// On page 0 a right swipe is left to the menu, which then opens.
		swipe(menu, x, y, 200, 0);
		assertTrue(menu.isMenuShowing());
	}

	/** Lets the pager's page animation run out; Robolectric draws no frames to step it. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < 3; i++) {
			pager.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void pagingPastTheEndAndFailingRequestsShowDialogs() throws Exception {
		start();
		pull(ptr, false);
		waitFor(() -> rows() == 10);
		pull(ptr, false);
		// The third page holds only two articles, giving 12, and the fourth page is empty.
		waitFor(() -> rows() == 12);
		ShadowDialog.reset();
		pull(ptr, false);
		assertEquals("暂无数据", waitForToastDialog());
		assertEquals(12, rows());
		assertEquals(0, ptr.getScrollY());
		pull(ptr, true);
		waitFor(() -> rows() == 5);
		// a failed pull-up leaves its page to the next pull
		offline(true);
		ShadowDialog.reset();
		pull(ptr, false);
		assertEquals("网络错误", waitForToastDialog());
		offline(false);
		pull(ptr, false);
		// Back online, the same pull brings the second page, so the failed pull did not advance
		// the page count.
		waitFor(() -> rows() == 10);

		server.stop();
		ShadowDialog.reset();
		pull(ptr, true);
		assertEquals("网络错误", waitForToastDialog());
		// A failing pull down keeps the rows already shown.
		assertEquals(10, rows());
		assertEquals(0, ptr.getScrollY());
	}
}
