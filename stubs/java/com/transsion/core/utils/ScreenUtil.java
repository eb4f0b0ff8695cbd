package com.transsion.core.utils;

import android.content.res.Resources;

/**
 * Stand-in for the maker's core library (com.transsion.core): dp to pixels with the display's
 * density.
 */
public class ScreenUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
