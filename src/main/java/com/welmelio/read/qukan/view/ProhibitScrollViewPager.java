/*
 * Both touch hooks return false, so the pager neither takes a gesture from its pages nor handles
 * one itself.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止滑动的ViewPager: swipes are ignored, pages change only through setCurrentItem.
 * 
 * @ClassName ProhibitScrollViewPager
 */
public class ProhibitScrollViewPager extends ViewPager {

	public ProhibitScrollViewPager(Context context) {
		super(context);
	}

	public ProhibitScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false also declines touches that reach the pager directly, e.g. on a page area
		// no child takes.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches go on to the pages' own views.
		return false;
	}
}
