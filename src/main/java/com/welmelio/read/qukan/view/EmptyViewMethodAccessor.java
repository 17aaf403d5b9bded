/*
 * Two entry points take the view to show when nothing loads; implementers decide how they differ.
 */
package com.welmelio.read.qukan.view;

import android.view.View;

/**
 * 设置PullToRefresh默认加载不出数据空视图调用方法
 * 
 * @ClassName EmptyViewMethodAccessor
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
