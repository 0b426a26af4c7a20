package com.jalderio.mgame.util;

import android.content.Context;

/**
 * Looks up the host's resources by name, so the plugin code needs no generated R class.
 */
public class Util {

    public static int GetLayoutIdByName(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int GetIdByName(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
