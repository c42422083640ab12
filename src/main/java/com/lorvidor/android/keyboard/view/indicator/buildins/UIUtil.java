/*
 * Converts dp to pixels with the display density, rounding half up for positive values; 3 dp at
 * density 1.5 gives 5 px.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins;

import android.content.Context;

public final class UIUtil {

    private UIUtil() {
    }

    /**
     * dp to whole pixels, rounded.
     */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
