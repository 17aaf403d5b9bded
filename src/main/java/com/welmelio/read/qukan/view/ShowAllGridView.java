/*
 * Only measuring is overridden: the parent's height spec is dropped, so a height given in the
 * layout gives way to the rows' total.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的GridView, for use inside a ScrollView: it measures tall enough for every row.
 * 
 * @ClassName ShowAllGridView
 */
public class ShowAllGridView extends GridView {

	public ShowAllGridView(Context context) {
		super(context);
	}

	public ShowAllGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes GridView sum the heights of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
