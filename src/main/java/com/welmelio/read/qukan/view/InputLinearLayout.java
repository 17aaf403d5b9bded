/*
 * Forwards each layout pass that moved or resized this view to a single listener, after the
 * children have been laid out.
 */
package com.welmelio.read.qukan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 输入栏布局: reports its new bounds whenever a layout moves or resizes it, e.g. when the soft
 * keyboard pushes it up.
 * 
 * @ClassName InputLinearLayout
 */
public class InputLinearLayout extends LinearLayout {

	private OnHeightChangedListener mListener;

	public InputLinearLayout(Context context) {
		super(context);
	}

	public InputLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeightChangedListener(OnHeightChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// changed is false on a pass that keeps the same bounds, so the listener hears each new
		// set of bounds once rather than on every layout.
		if (changed && mListener != null) {
			mListener.onChange(l, t, r, b);
		}
	}

	/**
	 * Gets the new left, top, right and bottom, in the parent's coordinates.
	 */
	public interface OnHeightChangedListener {
		public void onChange(int l, int t, int r, int b);
	}
}
