/*
 * Checks the comment list and the detail screen's comment input against the stub server.
 * openComments sends a DOWN event to the count view, waits until the detail screen has started an
 * activity, and builds that activity. pullUpAtEnd scrolls to the last row and drags the list's
 * parent up 200 px to load the next page. Posting from either screen first leads to LoginActivity,
 * then rejects empty text, then succeeds. A successful post reloads the list's first page and
 * raises the count shown on the detail screen.
 */
package com.welmelio.read.qukan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.Reply;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommentListActivityTest extends AppTestBase {

	@Test
	public void countOpensRepliesAndPullUpLoadsNextPage() throws Exception {
		ArticleDetailsActivity a = openArticle(0);
		CommentListActivity c = openComments(a);
		assertEquals("量子芯片取得新进展", ((TextView) c.findViewById(R.id.title)).getText().toString());
		final ListView list = replies(c);
		// The first page holds 5 replies, newest first; pulling up appends 3 more, ending with the
		// oldest.
		waitFor(() -> list.getCount() == 5);
		assertEquals("最新一条评论。", ((Reply) list.getItemAtPosition(0)).getReplycontent());
		pullUpAtEnd(list);
		waitFor(() -> list.getCount() == 8);
		assertEquals("第一条评论。", ((Reply) list.getItemAtPosition(7)).getReplycontent());
	}

	@Test
	public void postFromListNeedsLoginAndTextThenReloadsFirstPageAndRaisesCount() throws Exception {
		ArticleDetailsActivity a = openArticle(0);
		CommentListActivity c = openComments(a);
		final ListView list = replies(c);
		waitFor(() -> list.getCount() == 5);
		pullUpAtEnd(list);
		waitFor(() -> list.getCount() == 8);
		EditText edit = (EditText) c.findViewById(R.id.editText);
		edit.setText("好文章");
		// With text entered but no user logged in, tapping the count opens LoginActivity instead
		// of posting.
		c.findViewById(R.id.num).performClick();
		startNext(c, LoginActivity.class);

		logIn("reader");
		edit.setText("");
		ShadowDialog.reset();
		c.findViewById(R.id.num).performClick();
		assertEquals("评论内容不能为空", toastDialogText());

		edit.setText("好文章");
		ShadowDialog.reset();
		c.findViewById(R.id.num).performClick();
		assertEquals("评论成功", waitForToastDialog());
		// After a post the list holds only the first page again, 5 rows with the new reply on top.
		// Pulling up then gives 9: the earlier 8 plus the new one.
		waitFor(() -> list.getCount() == 5 && "好文章".equals(((Reply) list.getItemAtPosition(0)).getReplycontent()));
		pullUpAtEnd(list);
		waitFor(() -> list.getCount() == 9);
		// The result carries no data, yet the detail screen's count must read 9 afterwards.
		shadowOf(a).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
		assertEquals("9", ((TextView) a.findViewById(R.id.num)).getText().toString());
	}

	@Test
	public void inputBarSendsAfterFetchingTopicIdAndListThenHoldsIt() throws Exception {
		final ArticleDetailsActivity a = openArticle(1);
		// The topic id starts at "0" for this article. After the first comment the server holds a
		// nonzero id, and the comment list's article extra carries it.
		assertEquals("0", server.wbTopicid("1002"));
		final TextView num = (TextView) a.findViewById(R.id.num);
		a.findViewById(android.R.id.content).setPadding(0, 0, 0, 200);
		waitFor(() -> num.isSelected());
		touchDown(num);
		startNext(a, LoginActivity.class);

		logIn("reader");
		ShadowDialog.reset();
		touchDown(num);
		assertEquals("评论内容不能为空", toastDialogText());

		((EditText) a.findViewById(R.id.editText)).setText("手机不错");
		ShadowDialog.reset();
		touchDown(num);
		assertEquals("评论成功", waitForToastDialog());
		assertEquals("1", num.getText().toString());
		String topic = server.wbTopicid("1002");
		assertNotEquals("0", topic);

		CommentListActivity c = openComments(a);
		assertEquals(topic, ((Article) c.getIntent().getSerializableExtra("article")).getWbTopicid());
		final ListView list = replies(c);
		waitFor(() -> list.getCount() == 1);
		assertEquals("手机不错", ((Reply) list.getItemAtPosition(0)).getReplycontent());
	}

	private static CommentListActivity openComments(ArticleDetailsActivity a) throws Exception {
		touchDown(a.findViewById(R.id.num));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return startNext(a, CommentListActivity.class);
	}

	private static ListView replies(CommentListActivity c) {
		return ((PullToRefreshListView) c.findViewById(R.id.listView)).getRefreshableView();
	}

	private static void touchDown(View v) {
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
	}

	/** Scrolls the list to its end, then drags it up past the refresh distance. */
	private static void pullUpAtEnd(final ListView list) throws Exception {
		// The drag starts only once the list cannot scroll further down, so the gesture counts as
		// a pull at the end rather than a scroll.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> !list.canScrollList(1));
		View v = (View) list.getParent();
		// Events go to the list's parent, starting 10 px above its bottom and moving up in 20 px
		// steps to 200 px.
		int y = v.getHeight() - 10;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, y));
		for (int dy = 20; dy <= 200; dy += 20) {
			v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y - dy));
		}
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, y - 200));
	}

	/**
	 * Down time equals event time, and x is fixed at 10 for every event.
	 */
	private static MotionEvent event(int action, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 10, y, 0);
	}
}
