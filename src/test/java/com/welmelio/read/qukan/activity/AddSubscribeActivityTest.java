/*
 * Drives the subscription screen end to end. openSubscriptions builds MainActivity, opens the
 * sliding menu, clicks the menu's add button and builds AddSubscribeActivity from the intent
 * MainActivity started for a result. It keeps these objects in fields that both tests use. The
 * tests reorder and remove tags with real touch gestures, or go through tag search and follow a
 * tag. They check the stub server's saved tag order and feed results back with returnResult, so
 * the waiting screen reloads. names renders tag order as one string, so a single assertion checks
 * order and content.
 */
package com.welmelio.read.qukan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Subscriptions opened from the menu, and the tag search opened from them. */
public class AddSubscribeActivityTest extends AppTestBase {

	/**
	 * Filled in only by openSubscriptions, so every test must call it first.
	 */
	private MainActivity main;
	private ListView menu;
	private ShadowActivity.IntentForResult addRequest;
	private AddSubscribeActivity add;
	private ListView list;

	private void openSubscriptions() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu).performClick();
		menu = (ListView) main.findViewById(R.id.menu_frame).findViewById(R.id.listView);
		// Add is clicked only once the menu list has entries.
		waitFor(() -> menu.getCount() > 0);
		main.findViewById(R.id.menu_frame).findViewById(R.id.add).performClick();
		// The recorded request is kept so returnResult can later answer this same request.
		addRequest = shadowOf(main).getNextStartedActivityForResult();
		add = Robolectric.buildActivity(AddSubscribeActivity.class, addRequest.intent).setup().get();
		list = (ListView) add.findViewById(R.id.listView);
		// Five children are one header plus four tags. Child 1 is the first tag row, which the
		// drag assertions rely on.
		waitFor(() -> list.getChildCount() == 5);
	}

	/**
	 * Skips header positions and appends each tag with a trailing comma, so tags A, B give "A,B,"
	 * and no tags give "".
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.append(((MenuTag) list.getItemAtPosition(i)).getTagname()).append(',');
		}
		return names.toString();
	}

	/** A real touch down on a row's child view, moved by dy, then up. */
	private void touch(int row, int childId, int dy) {
		// The child's bounds are mapped into list coordinates, and the events are sent to the
		// list, so the list's own touch handling sees the whole gesture at the child's centre. A
		// nonzero dy adds five MOVE events 10 ms apart, each a fifth further. For dy 200 they fall
		// at +40, +80, +120, +160 and +200, and UP lands at +200 at 60 ms. A dy of 0 sends only
		// DOWN and UP, which is a tap. The final idle runs whatever the gesture posted.
		View child = list.getChildAt(row).findViewById(childId);
		Rect r = new Rect(0, 0, child.getWidth(), child.getHeight());
		list.offsetDescendantRectToMyCoords(child, r);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		for (int i = 1; dy != 0 && i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + dy * i / 5f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, r.centerX(), r.centerY() + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Requires the child to be finishing, then delivers its result code and data to the parent
	 * under the original request intent.
	 */
	private static void returnResult(Activity to, ShadowActivity.IntentForResult request, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void reorderAndRemoveAreSavedAndTheMenuReloadsInTheNewOrder() throws Exception {
		openSubscriptions();
		assertEquals("科技,体育,财经,娱乐,", names(list));
		View row = list.getChildAt(1);
		assertEquals(View.GONE, row.findViewById(R.id.drag_handle).getVisibility());
		add.findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row.findViewById(R.id.drag_handle).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.click_remove).getVisibility());

		// Dragging the first row's handle down two row heights moves that tag below the next two.
		touch(1, R.id.drag_handle, 2 * row.getHeight());
		assertEquals("体育,财经,科技,娱乐,", names(list));
		// After the reorder, row 2 holds the third tag, so its remove button drops that one.
		touch(2, R.id.click_remove, 0);
		assertEquals("体育,科技,娱乐,", names(list));
		// The second edit click leaves edit mode; the wait ends only when the server holds the new
		// order.
		add.findViewById(R.id.edit).performClick();
		waitFor(() -> server.userTagNames().equals(Arrays.asList("体育", "科技", "娱乐")));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.drag_handle).getVisibility());

		add.onBackPressed();
		returnResult(main, addRequest, add);
		// Five menu entries are two fixed entries plus the three remaining tags, so the first tag
		// sits at child 2 and the last at position 4.
		waitFor(() -> menu.getCount() == 5);
		assertEquals("体育", ((TextView) menu.getChildAt(2).findViewById(R.id.text)).getText().toString());
		assertEquals("娱乐", ((MenuTag) menu.getItemAtPosition(4)).getTagname());
	}

	@Test
	public void searchPagesTagsAndAFollowedTagShowsInSubscriptions() throws Exception {
		openSubscriptions();
		View field = add.findViewById(R.id.editText);
		long t = SystemClock.uptimeMillis();
		// Raw DOWN and UP events reach the field's touch handling, which performClick would not
		// dispatch.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
		final GridView grid = (GridView) search.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 6);
		// a failed load works again and asks for the same page
		TextView more = (TextView) search.findViewById(R.id.load_more);
		offline(true);
		more.performClick();
		assertEquals("网络错误", waitForToastDialog());
		offline(false);
		assertTrue(more.isClickable());
		more.performClick();
		// The grid grows from 6 to 8 children, so the retried load appended to the first page
		// instead of replacing it.
		waitFor(() -> grid.getChildCount() == 8);
		assertEquals("汽车", grid.getItemAtPosition(0));
		assertEquals("体育", ((TextView) grid.getChildAt(7).findViewById(R.id.text)).getText().toString());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		MenuItemActivity item = startNext(search, MenuItemActivity.class);
		assertEquals("汽车", ((TextView) item.findViewById(R.id.title)).getText().toString());
		final ListView news = ((PullToRefreshListView) item.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> news.getCount() == 2);
		TextView follow = (TextView) item.findViewById(R.id.isFoucs);
		assertEquals("关注", follow.getText().toString());
		// Clearing the shadow's dialog record before each click means the dialog read next is the
		// one this click raised.
		ShadowDialog.reset();
		follow.performClick();
		assertEquals("关注成功", waitForToastDialog());
		assertEquals(item.getString(R.string.foucs_ok), follow.getText().toString());
		// Follow appends the tag to the end of the user's list, and unfollow removes it. The third
		// click leaves it followed for the check after returning.
		assertEquals(Arrays.asList("科技", "体育", "财经", "娱乐", "汽车"), server.userTagNames());
		ShadowDialog.reset();
		follow.performClick();
		assertEquals("取消关注", waitForToastDialog());
		assertEquals("关注", follow.getText().toString());
		assertEquals(Arrays.asList("科技", "体育", "财经", "娱乐"), server.userTagNames());
		ShadowDialog.reset();
		follow.performClick();
		assertEquals("关注成功", waitForToastDialog());

		item.findViewById(R.id.back).performClick();
		search.onBackPressed();
		returnResult(add, request, search);
		// Six children are the header plus five tags, the followed one last.
		waitFor(() -> list.getChildCount() == 6);
		assertEquals("科技,体育,财经,娱乐,汽车,", names(list));
	}
}
