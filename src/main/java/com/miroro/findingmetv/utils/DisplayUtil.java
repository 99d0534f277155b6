/*
 * Scales dp by the display density and adds 0.5: 10 dp at density 1.5 gives 15.5.
 */
package com.miroro.findingmetv.utils;

import android.content.Context;

public class DisplayUtil {

	public static float dip2px(Context context, float dipValue) {
		return dipValue * context.getResources().getDisplayMetrics().density + 0.5f;
	}
}
