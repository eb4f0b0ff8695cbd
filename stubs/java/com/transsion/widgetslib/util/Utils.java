package com.transsion.widgetslib.util;

import android.app.Activity;

/**
 * Stand-in for the maker's widget library (com.transsion.widgetslib). It runs on none of the
 * maker's systems, so it applies the first theme given.
 */
public class Utils {
    public static void setAppTheme(Activity activity, int theme, int osTheme, int otherTheme) {
        activity.setTheme(theme);
    }
}
