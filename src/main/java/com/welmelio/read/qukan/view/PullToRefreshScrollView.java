/*
 * Supplies a ScrollView to the pull-to-refresh base and reports its ends from canScrollVertically.
 * Layout children go into it through the base's addView.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的ScrollView; the child declared in the layout goes into the ScrollView.
 * 
 * @ClassName PullToRefreshScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// Built from the outer layout's attributes, so scroll view attributes in the XML take
		// effect inside.
		return new ScrollView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// -1 asks whether any content is hidden above.
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// A child shorter than the view, or none, leaves it at both ends.
		return !getRefreshableView().canScrollVertically(1);
	}
}
