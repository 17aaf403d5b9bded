/*
 * Only measuring is overridden: the height spec passed by the parent is replaced with an AT_MOST
 * one that has room for every row.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView, for use inside another list: it measures tall enough for its headers and
 * every row.
 * 
 * @ClassName ShowAllListView
 */
public class ShowAllListView extends ListView {

	public ShowAllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes ListView sum the heights of all its children.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
