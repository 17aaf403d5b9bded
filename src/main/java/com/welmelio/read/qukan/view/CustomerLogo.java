/*
 * Holds a logo bitmap together with the click handler meant for it.
 */
package com.welmelio.read.qukan.view;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo{
	public Bitmap logo;
	public View.OnClickListener listener;
}
