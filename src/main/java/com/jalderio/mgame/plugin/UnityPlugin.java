package com.jalderio.mgame.plugin;

import android.content.Context;
import android.os.Handler;

/**
 * The Unity side's entry: it posts the game's numbered requests to {@link #sdkHandler}.
 */
public class UnityPlugin {

    public static Handler sdkHandler;

    public static CharSequence GetAppname(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
