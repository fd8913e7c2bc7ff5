/*
 * Example: 8 dp at density 1.5 is 12 + 0.5 = 12.5, cast down to 12; 7 dp gives 10.5 + 0.5 = 11.
 */
package com.normerio.util;

import android.content.Context;

public class Util {
	/** dp in pixels of this screen, rounded. */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
