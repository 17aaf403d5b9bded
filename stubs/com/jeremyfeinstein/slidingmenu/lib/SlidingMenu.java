/*
 * Stand-in for the SlidingMenu library: a small working replacement with only the members this
 * app calls. A menu ("behind") lies under the content ("above"); when the menu is open the content
 * is moved right by the width minus the behind offset. A horizontal swipe anywhere opens (right) or
 * closes (left) the menu, unless it starts over an ignored view. No animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	/** The menu is on the left of the content; the only mode there is. */
	public static final int LEFT = 0;

	/** A swipe anywhere on the screen moves the menu; any other touch mode turns swiping off. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final int mTouchSlop;

	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private boolean mShowing;

	// The gesture in progress
	private float mDownX;
	private float mDownY;
	private boolean mDownIgnored;
	private boolean mSwiped;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The content is added last, so it is drawn over the menu.
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
	}

	/**
	 * Puts the view in the content (above) part, replacing what was there.
	 */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts the view in the menu (behind) part, replacing what was there.
	 */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * LEFT, the only mode the app uses, is how this menu lies anyway.
	 */
	public void setMode(int mode) {
	}

	/**
	 * The part of the content that stays visible when the menu is open, from a dimension resource.
	 */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		requestLayout();
	}

	/**
	 * Kept for the callers; with no animation there is no fade to draw.
	 */
	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	/**
	 * true opens the menu, false closes it.
	 */
	public void showMenu(boolean show) {
		// In the library the argument only chooses whether to animate, and the menu always opens;
		// in this stub false closes the menu.
		mShowing = show;
		mBehind.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		placeContent();
	}

	/**
	 * Swipes that start over this view are left to it.
	 */
	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu is as wide as the part the open content leaves free.
		int width = Math.max(0, getMeasuredWidth() - mBehindOffset);
		mBehind.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	private void placeContent() {
		mAbove.setTranslationX(mShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkSwipe(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No child took the touch: follow the gesture here.
			startGesture(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			checkSwipe(ev);
			return true;
		default:
			return true;
		}
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiped = false;
		mDownIgnored = isOverIgnoredView(ev.getX(), ev.getY());
	}

	/**
	 * Opens or closes the menu once the move is clearly horizontal; true when this gesture did so.
	 */
	private boolean checkSwipe(MotionEvent ev) {
		if (mSwiped) {
			return true;
		}
		if (mDownIgnored || mTouchMode != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		// The library drags the content along with the finger. This stub leaves the content in
		// place until the move passes the slop, then snaps the menu fully open or shut.
		if (dx > 0 && !mShowing) {
			showMenu(true);
			mSwiped = true;
		} else if (dx < 0 && mShowing) {
			showMenu(false);
			mSwiped = true;
		}
		return mSwiped;
	}

	private boolean isOverIgnoredView(float x, float y) {
		int[] mine = new int[2];
		int[] other = new int[2];
		getLocationInWindow(mine);
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (!v.isShown()) {
				continue;
			}
			v.getLocationInWindow(other);
			int left = other[0] - mine[0];
			int top = other[1] - mine[1];
			rect.set(left, top, left + v.getWidth(), top + v.getHeight());
			if (rect.contains((int) x, (int) y)) {
				return true;
			}
		}
		return false;
	}
}
