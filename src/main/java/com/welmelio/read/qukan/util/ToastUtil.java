/*
 * Makes a short-duration Toast with empty text and does not show it, so callers set the text and
 * call show.
 */
package com.welmelio.read.qukan.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 * 
 * @ClassName ToastUtil
 */
public class ToastUtil {

	public static Toast showToast(Context context) {
		return Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

}
