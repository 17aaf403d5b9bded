/*
 * Tests the second tab of MainActivity, which lists article groups keyed by addtime, each row
 * holding a nested list of that group's articles. start() opens the tab, puts the pull-to-refresh
 * view and its inner ListView in the fields, and waits for a first page of two groups, so every
 * test must call it first. groups() reduces the list to addtime:first-articleid pairs in list
 * order, and the tests compare that string after each pull. A pull down puts an older page in
 * front of the loaded groups. An empty or failing pull keeps the four groups and returns the pull
 * offset to 0.
 */
package com.welmelio.read.qukan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.ArticleDetailsActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.Hot;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HotFragmentTest extends AppTestBase {

	private MainActivity activity;
	private PullToRefreshListView ptr;
	private ListView list;

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(activity, R.id.hot);
		ptr = (PullToRefreshListView) tabPage(activity, 1).findViewById(R.id.listView);
		list = ptr.getRefreshableView();
		waitFor(() -> list.getCount() == 2);
	}

	private String groups() {
		String s = "";
		for (int i = 0; i < list.getCount(); i++) {
			Hot hot = (Hot) list.getItemAtPosition(i);
			// Only each group's first article id is kept, and a group with an empty list would
			// throw here.
			s += hot.getAddtime() + ":" + hot.getList().get(0).getArticleid() + " ";
		}
		return s.trim();
	}

	@Test
	public void hotTabShowsGroupsByAddtimeMergesNextPageAndOpensArticles() throws Exception {
		start();
		assertEquals("热点", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		// Groups run from older to newer addtime, so the newest group is the last row.
		assertEquals("1795996800:1010 1796083200:1001", groups());
		// the list opens at its end, on the newest group
		View row = list.getChildAt(list.getChildCount() - 1);
		// The label is addtime in seconds, times 1000 to get milliseconds, formatted in the JVM's
		// default zone, so the expected text is computed rather than written out.
		String day = new SimpleDateFormat("MM-dd").format(new Date(1796083200000L));
		assertEquals(day, ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("量子芯片取得新进展", ((TextView) row.findViewById(R.id.title)).getText().toString());
		waitFor(() -> ((ImageView) row.findViewById(R.id.thumb)).getDrawable() != null);
		ListView nested = (ListView) row.findViewById(R.id.listView);
		// the header keeps its 160dp; the nested list shows it and the group's 3 rows
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(160 * density), nested.getChildAt(0).getHeight());
		// There are four children: the header at index 0 and the three article rows after it.
		assertEquals(4, nested.getChildCount());
		assertEquals("足球联赛开幕", ((TextView) nested.getChildAt(1).findViewById(R.id.title)).getText().toString());

		((View) row.findViewById(R.id.thumb).getParent()).performClick();
		ArticleDetailsActivity details = startNext(activity, ArticleDetailsActivity.class);
		TextView title = (TextView) details.findViewById(R.id.title);
		waitFor(() -> "量子芯片取得新进展".equals(title.getText().toString()));
		// Index 1 is the first article row below the header, and its item is article 1008.
		nested.performItemClick(nested.getChildAt(1), 1, 0);
		Article article = (Article) shadowOf(activity).getNextStartedActivity().getSerializableExtra("article");
		assertEquals("1008", article.getArticleid());

		// the older group's nested list ends at its one row, with no blank band below it
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		ListView older = (ListView) list.getChildAt(0).findViewById(R.id.listView);
		assertEquals(2, older.getChildCount());
		// A leftover gap smaller than one row shows that the nested list is sized to its rows.
		assertTrue(older.getHeight() - older.getChildAt(1).getBottom() < older.getChildAt(1).getHeight());

		pull(ptr, true);
		waitFor(() -> list.getCount() == 4);
		assertEquals("1795824000:1004 1795910400:1003 1795996800:1010 1796083200:1001", groups());
		assertEquals(0, ptr.getScrollY());
	}

	@Test
	public void emptyPageAndFailingRequestShowDialogsAndKeepGroups() throws Exception {
		start();
		pull(ptr, true);
		waitFor(() -> list.getCount() == 4);
		ShadowDialog.reset();
		pull(ptr, true);
		// The third pull down gets an empty page, and the list keeps its four groups.
		assertEquals("暂无数据", waitForToastDialog());
		assertEquals(4, list.getCount());
		assertEquals(0, ptr.getScrollY());

		server.stop();
		ShadowDialog.reset();
		pull(ptr, true);
		assertEquals("网络错误", waitForToastDialog());
		assertEquals(4, list.getCount());
		assertEquals(0, ptr.getScrollY());
	}
}
