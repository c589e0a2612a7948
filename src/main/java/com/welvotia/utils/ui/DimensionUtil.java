/*
 * Converts dp to pixels by screen density, rounding: 10 dp at density 1.5 gives 15.
 */
package com.welvotia.utils.ui;

import android.content.Context;

public class DimensionUtil {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
