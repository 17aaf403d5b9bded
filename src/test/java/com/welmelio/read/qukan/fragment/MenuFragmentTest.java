/*
 * Tests the sliding menu's tag list and the MenuItemActivity each tag opens. startMenu() opens the
 * menu and waits for the tags, and open() taps a row and returns the screen it started. The helper
 * pull() sends real touch events in place of the base class's pull. collect() writes Article
 * records straight into FinalDb. toggleCollectOf() runs an ArticleDetailsActivity from the
 * requested intent, taps collect, and hands its result back, so the list screen reacts as it would
 * on return. The tests cover tag order and the new mark, a tag's pager and paging, the 最新 list
 * without a header, and the collection's order, delete mode and reload.
 */
package com.welmelio.read.qukan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.ArticleDetailsActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.activity.MenuItemActivity;
import com.welmelio.read.qukan.api.item.InformationApi;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The menu's tags and the lists they open. */
public class MenuFragmentTest extends AppTestBase {

	private MainActivity main;
	private ListView tags;

	private void startMenu() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu).performClick();
		tags = (ListView) main.findViewById(R.id.menu_frame).findViewById(R.id.listView);
		// Tags arrive from the server, so the list stays empty until the reply is bound.
		waitFor(() -> tags.getCount() > 0);
	}

	private MenuItemActivity open(int position) {
		// The position doubles as the row id, and getChildAt(position) assumes that every row up
		// to it is laid out.
		tags.performItemClick(tags.getChildAt(position), position, position);
		return startNext(main, MenuItemActivity.class);
	}

	private static ListView list(MenuItemActivity item) {
		return ((PullToRefreshListView) item.findViewById(R.id.listView)).getRefreshableView();
	}

	private static String ids(ListView list) {
		StringBuilder ids = new StringBuilder();
		// The loop starts after the header views so that the focus pager header is never cast to
		// Article.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			ids.append(((Article) list.getItemAtPosition(i)).getArticleid()).append(' ');
		}
		return ids.toString().trim();
	}

	/** A real vertical pull on the PullToRefresh view: dy > 0 pulls down. */
	private static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart take the finger dy pixels in even steps. With dy = -300 each step
		// moves it 30 px up, reaching y - 300 before the up event at 110 ms.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static void collect(FinalDb db, String articleid, String catid, long time, boolean collected) {
		Article a = new Article();
		// Stored ids join articleid and catid, the same form the tests look up later, such as
		// 1001_1.
		a.setId(articleid + "_" + catid);
		a.setArticleid(articleid);
		a.setCatid(catid);
		a.setCollect(collected);
		a.setCollectTime(time);
		db.save(a);
	}

	/** Opens the row at position, taps collect there and comes back with its result. */
	private static void toggleCollectOf(MenuItemActivity item, ListView list, int position) throws Exception {
		list.performItemClick(list.getChildAt(position), position, 0);
		// The row was started for a result, so the list's screen can react when the details screen
		// returns.
		ShadowActivity.IntentForResult request = shadowOf(item).getNextStartedActivityForResult();
		final ArticleDetailsActivity article = Robolectric.buildActivity(ArticleDetailsActivity.class, request.intent)
				.setup().get();
		waitFor(() -> ((TextView) article.findViewById(R.id.title)).getText().length() > 0);
		article.findViewById(R.id.collect).performClick();
		article.findViewById(R.id.back).performClick();
		// The result code that back set is delivered with no data intent.
		shadowOf(item).receiveResult(request.intent, shadowOf(article).getResultCode(), null);
	}

	@Test
	public void fixedTagsComeFirstAndATagOpensItsNewsWithPagerAndPaging() throws Exception {
		new InformationApi().saveTag("旅游");
		// The new tag must reach the server before the menu loads, or it would not be listed.
		waitFor(() -> server.userTagNames().contains("旅游"));
		startMenu();

		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tags.getCount(); i++) {
			MenuTag tag = (MenuTag) tags.getItemAtPosition(i);
			names.append(tag.getTagid()).append(tag.getTagname()).append(' ');
		}
		// The fixed entries -1 and 0 come first, then the server's tags in order, so 旅游, saved
		// last, lands at index 6.
		assertEquals("-1收藏 0最新 1科技 2体育 3财经 4娱乐 8旅游", names.toString().trim());
		View mark = tags.getChildAt(6).findViewById(R.id.isNew);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(View.GONE, tags.getChildAt(2).findViewById(R.id.isNew).getVisibility());
		// Opening the new tag once clears its mark after the menu rebinds.
		open(6).finish();
		waitFor(() -> tags.getChildAt(6).findViewById(R.id.isNew).getVisibility() == View.GONE);

		MenuItemActivity item = open(2);
		assertEquals("科技", ((TextView) item.findViewById(R.id.title)).getText().toString());
		final ListView list = list(item);
		// One pager header plus five articles gives a count of 6.
		waitFor(() -> list.getHeaderViewsCount() == 1 && list.getCount() == 6);
		assertEquals("1001 1002 1003 1004 1005", ids(list));
		ViewPager pager = (ViewPager) list.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());

		View ptr = item.findViewById(R.id.listView);
		list.setSelection(list.getCount() - 1);
		// The pull up counts only at the list's end, so the test scrolls there first.
		waitFor(() -> !list.canScrollList(1));
		pull(ptr, -300);
		waitFor(() -> list.getCount() == 8);
		// The next page adds 1006 and 1007, giving the header plus seven.
		assertEquals("1001 1002 1003 1004 1005 1006 1007", ids(list));
		list.setSelection(0);
		waitFor(() -> !list.canScrollList(-1));
		pull(ptr, 300);
		// A pull down at the top reloads the first page, bringing the count back to 6.
		waitFor(() -> list.getCount() == 6);
		assertEquals(1, list.getHeaderViewsCount());

		// collecting an article from a tag's news leaves them as they were
		toggleCollectOf(item, list, 1);
		assertTrue(FinalDb.create(RuntimeEnvironment.getApplication()).findById("1001_1", Article.class).isCollect());
		// Runs any posted work so that a reload, had one been queued, would show in the ids.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1001 1002 1003 1004 1005", ids(list));
	}

	@Test
	public void latestLoadsAllNewsWithoutPagerAndAnEmptyCollectionSaysSo() throws Exception {
		startMenu();
		MenuItemActivity latest = open(1);
		assertEquals("最新", ((TextView) latest.findViewById(R.id.title)).getText().toString());
		final ListView list = list(latest);
		waitFor(() -> list.getCount() == 5);
		assertEquals("1001 1002 1003 1004 1005", ids(list));
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals(View.GONE, latest.findViewById(R.id.isFoucs).getVisibility());

		MenuItemActivity collected = open(0);
		// An empty collection shows a dialog instead of rows.
		assertEquals("没有数据", waitForToastDialog());
		assertEquals(0, list(collected).getCount());
		assertEquals(View.VISIBLE, collected.findViewById(R.id.edit).getVisibility());
	}

	@Test
	public void collectionListsNewestFirstDeletesMarkedAndReloadsAfterAnArticle() throws Exception {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		// The collect times are 100, 300 and 200, and 1012 is saved uncollected, so it must not be
		// listed.
		collect(db, "1002", "1", 100, true);
		collect(db, "1008", "2", 300, true);
		collect(db, "1010", "3", 200, true);
		collect(db, "1012", "4", 400, false);
		startMenu();
		MenuItemActivity item = open(0);
		assertEquals("收藏", ((TextView) item.findViewById(R.id.title)).getText().toString());
		final ListView list = list(item);
		waitFor(() -> list.getChildCount() == 3);
		// The newest collect time comes first: 300, 200, 100.
		assertEquals("1008 1010 1002", ids(list));

		TextView edit = (TextView) item.findViewById(R.id.edit);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.isDelete).getVisibility());
		edit.performClick();
		// Edit mode shows the delete marks, and the button changes to 取消.
		waitFor(() -> list.getChildAt(0).findViewById(R.id.isDelete).getVisibility() == View.VISIBLE);
		assertEquals("取消", edit.getText().toString());
		list.getChildAt(1).findViewById(R.id.isDelete).performClick();
		// With a row marked, the button turns to 删除, and its next click deletes.
		assertEquals("删除", edit.getText().toString());
		// a row bound again (scrolled away and back) still shows its mark
		assertTrue(list.getAdapter().getView(1, list.getChildAt(1), list).findViewById(R.id.isDelete).isSelected());
		edit.performClick();
		waitFor(() -> list.getChildCount() == 2);
		// 1010 leaves the list, and its record is kept in FinalDb with collect cleared.
		assertEquals("1008 1002", ids(list));
		assertFalse(db.findById("1010_3", Article.class).isCollect());
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.isDelete).getVisibility());
		edit.performClick();
		assertEquals("取消", edit.getText().toString());

		// Uncollecting 1008 from its details screen makes the list reload on return, which leaves
		// only 1002.
		toggleCollectOf(item, list, 0);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("1002", ids(list));
	}
}
