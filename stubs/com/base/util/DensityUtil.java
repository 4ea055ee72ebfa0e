/*
 * Stand-in for the outside utility library com.base.util, which no registry serves: only the
 * member that the app calls, written from its callers.
 */
package com.base.util;

import android.content.Context;

public final class DensityUtil {
    /**
     * Turns dp into pixels by the display density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
