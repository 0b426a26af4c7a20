/*
 * Converts dp to pixels, reports screen size, orientation and system bar state, and changes window
 * settings to hide the navigation bar or draw into the display cutout. Bar heights come from the
 * platform's own dimen resources through getDimen, and a height of 0 there is what makes
 * isSupportNavBar false. The Activity form of hideNavigationBar passes its window on to the Window
 * form.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, system bars and display modes.
 */
public class DisPlayUtil {

    /** The pixels of a size given in dp. */
    public static int toDp(Context context, int dp) {
        // Scales by the display density and adds 0.5 before the cast truncates, so the result is
        // rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** "width*height" in pixels. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** Width and height of the whole display, system bars included. */
    public static int[] getRealScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    private static int getDimen(Context context, String name) {
        // Looks the name up in the platform's "android" package; getIdentifier gives 0 when there
        // is no such dimen, and then 0 is returned instead of reading a resource.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusHeight(Activity activity) {
        return getDimen(activity, "status_bar_height");
    }

    public static int getNavBarHeight(Activity activity) {
        return getDimen(activity, "navigation_bar_height");
    }

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isStatusBarVisible(Activity activity) {
        // Only FLAG_FULLSCREEN on the window is checked, so a bar hidden through system UI
        // visibility flags still counts as visible.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static boolean isSupportNavBar(Activity activity) {
        return getNavBarHeight(activity) > 0;
    }

    /** True when the window does not ask to hide the navigation bar. */
    public static boolean isNavBarVisible(Activity activity) {
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    public static void hideNavigationBar(Activity activity) {
        hideNavigationBar(activity.getWindow());
    }

    public static void hideNavigationBar(Window window) {
        // setSystemUiVisibility sets the whole flag set, so any flags set on the decor view before
        // this call are replaced; IMMERSIVE_STICKY lets a swipe show the bar for a while before it
        // hides again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Lets the window draw into the display cutout on the short edges. */
    public static void adaptDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
