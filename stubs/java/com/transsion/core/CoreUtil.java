package com.transsion.core;

import android.content.Context;

/**
 * Stand-in for the maker's core library (com.transsion.core): init keeps the application context.
 */
public class CoreUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
