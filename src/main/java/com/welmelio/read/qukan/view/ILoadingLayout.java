/*
 * Configures a loading layout: texts for the pull, release and refreshing states, the last-update
 * label, the loading drawable and the typeface of its text.
 */
package com.welmelio.read.qukan.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 加载布局接口
 * 
 * @ClassName ILoadingLayout
 */
public interface ILoadingLayout {
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setTextTypeface(Typeface typeface);
}
