// Stand-in for the emoji SDK's density helper (not served by any reachable registry).
package com.melink.baseframe.utils;

import android.content.Context;

public class DensityUtils {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
