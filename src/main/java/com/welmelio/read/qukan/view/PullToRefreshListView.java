/*
 * Supplies a ListView to the pull-to-refresh base, reports its ends through canScrollList, and
 * passes adapter and item-click setup on to it.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 * 
 * @ClassName PullToRefreshListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Given the outer layout's attributes, so list attributes set in the XML reach the inner
		// ListView.
		return new ListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// An empty list is at both ends.
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// A positive direction means further down the list; false at the bottom allows a pull-up.
		return !getRefreshableView().canScrollList(1);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
