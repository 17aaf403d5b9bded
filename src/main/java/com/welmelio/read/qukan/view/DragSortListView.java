/*
 * Turns touches on a row's drag handle or remove icon into drop and remove callbacks.
 * onInterceptTouchEvent decides on ACTION_DOWN and records either the dragged row or the remove
 * position. Returning true there routes the rest of that gesture to onTouchEvent, which moves the
 * row and, on lift, turns list positions into data positions and calls the listener. Each state is
 * cleared when the touch ends or is cancelled.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welmelio.read.qukan.R;

/**
 * 可拖动排序、点击删除的ListView
 * 
 * While drag is enabled, a touch that goes down on a row's visible drag_handle drags that row
 * and a tap on a row's visible click_remove removes it. Positions given to the listeners exclude
 * the header views.
 * 
 * @ClassName DragSortListView
 */
public class DragSortListView extends ListView {

	/**
	 * Called when a dragged row is let go; both are data positions.
	 */
	public interface DropListener {
		public void drop(int from, int to);
	}

	/**
	 * Called when a row's remove icon is tapped.
	 */
	public interface RemoveListener {
		public void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private boolean mDragEnabled = true;

	/**
	 * The row being dragged and its list position, or null while not dragging.
	 */
	private View mDragView;
	private int mDragPosition = INVALID_POSITION;
	private float mDownY;

	/**
	 * List position of the row whose remove icon went down, until the touch ends.
	 */
	private int mRemovePosition = INVALID_POSITION;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	/**
	 * When false, touches behave as in a plain ListView.
	 */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the down event is examined. Later events of a gesture not claimed here go through
		// the plain ListView.
		if (mDragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// getChildAt takes an index among the visible children, so the first visible
				// position is subtracted; e.g. position 12 with 10 first visible is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				// The drag handle is checked first, so a spot covered by both the handle and the
				// remove icon starts a drag.
				if (isOnVisibleChild(row, R.id.drag_handle, x, y)) {
					mDragView = row;
					mDragPosition = position;
					mDownY = ev.getY();
					// Drawn above the other rows while it moves.
					mDragView.setTranslationZ(8 * getResources().getDisplayMetrics().density);
					return true;
				}
				if (isOnVisibleChild(row, R.id.click_remove, x, y)) {
					mRemovePosition = position;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (mDragView != null) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// The row follows the finger.
				mDragView.setTranslationY(ev.getY() - mDownY);
				break;
			case MotionEvent.ACTION_UP:
				// mDragPosition is read before stopDrag resets it; e.g. list position 3 with one
				// header becomes data position 2.
				int from = mDragPosition - getHeaderViewsCount();
				// The target comes from the finger's y in list coordinates. dataPositionAt clamps
				// it, so a drop above the first row gives 0 and a drop below the last row gives
				// the last data position.
				int to = dataPositionAt((int) ev.getY());
				stopDrag();
				if (mDropListener != null && to != INVALID_POSITION) {
					mDropListener.drop(from, to);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			}
			// Every event is consumed while dragging, so the list itself does not scroll under the
			// finger.
			return true;
		}
		if (mRemovePosition != INVALID_POSITION) {
			if (action == MotionEvent.ACTION_UP) {
				// The position is copied and cleared before the listener runs, so the state is
				// gone whatever the listener does.
				int position = mRemovePosition;
				mRemovePosition = INVALID_POSITION;
				View row = getChildAt(position - getFirstVisiblePosition());
				// Only a tap that also ends on the icon counts.
				if (mRemoveListener != null
						&& isOnVisibleChild(row, R.id.click_remove, (int) ev.getX(), (int) ev.getY())) {
					mRemoveListener.remove(position - getHeaderViewsCount());
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				mRemovePosition = INVALID_POSITION;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void stopDrag() {
		mDragView.setTranslationY(0);
		mDragView.setTranslationZ(0);
		mDragView = null;
		mDragPosition = INVALID_POSITION;
	}

	/**
	 * The data position of the row at height y (the row's own place, not where it is dragged),
	 * kept within the data rows; INVALID_POSITION when there are none.
	 */
	private int dataPositionAt(int y) {
		int count = getChildCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		// Defaults to the last visible child when y is below every child, e.g. over the footer or
		// blank space.
		int position = getFirstVisiblePosition() + count - 1;
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				position = getFirstVisiblePosition() + i;
				break;
			}
		}
		// Index of the last data row; e.g. 12 items with 1 header and 1 footer give 9.
		int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
		if (last < 0) {
			return INVALID_POSITION;
		}
		// Over a header the subtraction goes negative, and over a visible footer it can exceed
		// last; both cases are clamped.
		return Math.max(0, Math.min(position - getHeaderViewsCount(), last));
	}

	/**
	 * True when the child of row with this id is visible and (x, y), in list coordinates, lies on
	 * it.
	 */
	private boolean isOnVisibleChild(View row, int id, int x, int y) {
		if (row == null) {
			return false;
		}
		View child = row.findViewById(id);
		if (child == null || child.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
		// The child's bounds start at its own origin and are shifted through each parent into this
		// list's coordinates, so they match the touch x and y.
		offsetDescendantRectToMyCoords(child, rect);
		return rect.contains(x, y);
	}
}
