/*
 * Wraps a scrollable view built by a subclass between two labels and turns over-pulls at its ends
 * into refresh callbacks. onInterceptTouchEvent watches a gesture until checkStartDrag sees a
 * vertical move toward an end the subclass reports as reached, then claims it. onTouchEvent keeps
 * feeding finger positions to pullEvent, which scrolls and sets mState. On lift the state picks
 * setRefreshing or reset, and mCurrentMode, set when the drag starts, picks the header or footer
 * for every step.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载基类
 * 
 * The header and footer labels sit just outside the view (negative padding); a pull scrolls this
 * layout by half the finger's travel so one of them shows. Releasing once the label is fully shown
 * starts a refresh, which lasts until onRefreshComplete.
 * 
 * @ClassName PullToRefreshBase
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Finger travel is divided by this before the content moves.
	 */
	private static final float FRICTION = 2.0f;

	/**
	 * Height of the header and footer labels; pulling the content this far arms the refresh.
	 */
	private static final int LABEL_HEIGHT_DIP = 50;

	private static final String PULL_START_LABEL = "下拉刷新";
	private static final String PULL_END_LABEL = "上拉加载";
	private static final String RELEASE_LABEL = "松开刷新";
	private static final String REFRESHING_LABEL = "正在加载…";

	/**
	 * Which pulls are answered.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Pull-down calls onPullDownToRefresh, pull-up calls onPullUpToRefresh.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static enum State {
		RESET, PULLING, RELEASE_TO_REFRESH, REFRESHING
	}

	private T mRefreshableView;
	private TextView mHeader;
	private TextView mFooter;
	private int mLabelHeight;
	private int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * PULL_FROM_START or PULL_FROM_END while a pull or refresh is under way.
	 */
	private Mode mCurrentMode;
	private State mState = State.RESET;
	private OnRefreshListener2<T> mListener;

	private boolean mIsBeingDragged = false;
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rounded to the nearest pixel; e.g. 50 dip at density 1.5 is 75 px, so a finger travel of
		// 150 px moves the content 75 px and arms the refresh.
		mLabelHeight = (int) (LABEL_HEIGHT_DIP * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeader = createLabel(context, PULL_START_LABEL);
		mFooter = createLabel(context, PULL_END_LABEL);
		// Called from this constructor, so a subclass's own fields are not yet initialised when it
		// runs.
		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view is built from the same attributes, so it would carry the layout's id too.
		mRefreshableView.setId(View.NO_ID);

		// super.addView is used because this class's addView override would send the labels into
		// the refreshable view.
		super.addView(mHeader, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLabelHeight));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooter, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLabelHeight));
		// Header above the top edge, footer below the bottom edge.
		setPadding(0, -mLabelHeight, 0, -mLabelHeight);
	}

	/**
	 * Builds the view that scrolls inside this one.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its very top.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * True when the refreshable view shows its very bottom.
	 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/**
	 * Leaves the refreshing state and scrolls the label away.
	 */
	public void onRefreshComplete() {
		reset();
	}

	/**
	 * Children declared inside this view in a layout go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// During inflation the refreshable view already exists, so children from the layout land
		// in it. A refreshable view that is not a ViewGroup leaves them after the footer.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, every touch passes straight to the content, so it can still be
		// scrolled with the label held open.
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			mIsBeingDragged = false;
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mIsBeingDragged = false;
			// mInitialMotionY stays fixed for the whole gesture and is what pullEvent measures
			// from. mLastMotionY is moved by checkStartDrag to the point where the pull began.
			mInitialMotionY = mLastMotionY = ev.getY();
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true the gesture is taken from the content, which receives
			// ACTION_CANCEL.
			if (!mIsBeingDragged && checkStartDrag(ev.getX(), ev.getY())) {
				pullEvent();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Only reached when no child took the touch, e.g. an empty scroll view.
			mIsBeingDragged = false;
			mInitialMotionY = mLastMotionY = ev.getY();
			mLastMotionX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastMotionY = ev.getY();
				pullEvent();
			} else if (checkStartDrag(ev.getX(), ev.getY())) {
				pullEvent();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				mLastMotionY = ev.getY();
				// The release point is applied once more, so mState reflects where the finger
				// lifted.
				pullEvent();
				// Without a listener, an armed pull only springs back.
				if (mState == State.RELEASE_TO_REFRESH && mListener != null) {
					setRefreshing();
				} else {
					reset();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				reset();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * A mostly vertical move past the touch slop, towards an allowed and reachable end, starts a
	 * pull.
	 */
	private boolean checkStartDrag(float x, float y) {
		// Both distances are measured from the down point, since neither last value moves before a
		// drag starts. E.g. with a slop of 16 px, a move 20 px down and 5 px across starts a
		// pull-down if the top is showing.
		float dy = y - mLastMotionY;
		float dx = x - mLastMotionX;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
			} else {
				return false;
			}
			// The first pullEvent then measures from mInitialMotionY, so the content already moves
			// by half the travel so far; e.g. 20 px down gives a scroll of -10.
			mLastMotionY = y;
			mIsBeingDragged = true;
			return true;
		}
		return false;
	}

	/**
	 * Moves the content by half the travel since the touch went down and updates the label.
	 */
	private void pullEvent() {
		int scroll;
		TextView label;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			// min and max keep each pull on its own side: a pull-down whose finger comes back
			// above the down point rests at 0 instead of showing the footer. A negative scroll
			// moves the content down and exposes the header.
			scroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			label = mHeader;
		} else {
			scroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			label = mFooter;
		}
		scrollTo(0, scroll);
		// E.g. with a 75 px label, a scroll of -80 arms the refresh and -74 only shows the pull
		// hint.
		if (Math.abs(scroll) >= mLabelHeight) {
			mState = State.RELEASE_TO_REFRESH;
			label.setText(RELEASE_LABEL);
		} else {
			mState = State.PULLING;
			label.setText(mCurrentMode == Mode.PULL_FROM_START ? PULL_START_LABEL : PULL_END_LABEL);
		}
	}

	/**
	 * Holds the label in view and calls the listener once.
	 */
	private void setRefreshing() {
		mState = State.REFRESHING;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			mHeader.setText(REFRESHING_LABEL);
			// Scrolling exactly one label height shows the whole label, whatever distance the pull
			// reached.
			scrollTo(0, -mLabelHeight);
			mListener.onPullDownToRefresh(this);
		} else {
			mFooter.setText(REFRESHING_LABEL);
			scrollTo(0, mLabelHeight);
			mListener.onPullUpToRefresh(this);
		}
	}

	private void reset() {
		mState = State.RESET;
		mIsBeingDragged = false;
		mHeader.setText(PULL_START_LABEL);
		mFooter.setText(PULL_END_LABEL);
		scrollTo(0, 0);
	}

	private TextView createLabel(Context context, String text) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(14);
		label.setTextColor(Color.GRAY);
		label.setText(text);
		return label;
	}
}
