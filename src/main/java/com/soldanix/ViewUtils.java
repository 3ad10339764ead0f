/*
 * Helpers that read the screen width in pixels and turn dp values into pixels from the context's
 * display metrics.
 */
package com.soldanix;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen sizes for laying out chat content.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.5 gives 7.5, so 8.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
