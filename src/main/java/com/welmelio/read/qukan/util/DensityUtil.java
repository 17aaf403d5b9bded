package com.welmelio.read.qukan.util;

import android.content.Context;

/**
 * 单位转换工具类
 */
public class DensityUtil {

	/**
	 * dp to pixels, rounded, e.g. 100dp at density 2 gives 200.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
