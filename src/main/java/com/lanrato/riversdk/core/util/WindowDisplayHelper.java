/*
 * Adapts activity windows to display cutouts and the navigation bar, each step gated by a boolean
 * in the SDK bundle that defaults to true when absent. adaptCutout and hideNavigationBar delegate
 * to DisPlayUtil. applyCutoutPadding also, from API 28, colors the content frame and installs an
 * insets listener on the decor view that pads a target view by the cutout's safe insets on each
 * dispatch. applyCutoutPaddingDefault calls it with white.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.model.SDKInformation;

/** 异形屏、刘海屏适配 */
public class WindowDisplayHelper {

    /**
     * 适配异形屏刘海屏特殊区域全屏显示（如果没开启不处理）
     *
     * @param window
     */
    public static void adaptCutout(Window window) {
        boolean adaptionBool =
                SDKInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.AdaptCutout", true);
        if(adaptionBool){
            DisPlayUtil.adaptDisplayCutoutMode(window);
        }
    }
    /**
     * 去除底部虚拟按键栏（如果没开启不处理）
     *
     * @param window
     */
    public static void hideNavigationBar(Window window) {
        boolean hideNavigationBarBool =
                SDKInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.HideNavigationBar", true);
        if(hideNavigationBarBool){
            DisPlayUtil.hideNavigationBar(window);
        }
    }

    /**
     * 适配异形屏刘海屏在安全区域显示（系统提供的 window cutout 接口）
     *
     */
    public static void applyCutoutPadding(Activity activity, final View targetView, int normalColor) {
        // Same key as adaptCutout, so one setting governs both methods.
        boolean adaptionBool =
                SDKInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.AdaptCutout", true);
        /**
         * android.os.Build.VERSION_CODES.P 的值是28
         */
        if (adaptionBool && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            DisPlayUtil.adaptDisplayCutoutMode(window);

            // The cast requires the content view to be a FrameLayout; its color is what shows
            // behind targetView.
            FrameLayout contentViewGroup = (FrameLayout) activity.findViewById(android.R.id.content);
            contentViewGroup.setBackgroundColor(normalColor);

            // Replaces any listener already set on the decor view; padding is recomputed on every
            // insets dispatch, so a later dispatch with the cutout on another edge moves it.
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {

                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        // Without a cutout the earlier padding is left as it was, not reset to
                        // zero.
                        if (displayCutout != null) {
                            //设置避开刘海的偏移量
                            targetView.setPadding(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                        }
                    }
                    // Returning insets with the system window insets consumed stops child views
                    // from applying them again on top of this padding.
                    return windowInsets.consumeSystemWindowInsets();
                }
            });
        }
    }
    /**
     * Uses white as the color behind the padded view.
     */
    public static void applyCutoutPaddingDefault(Activity activity, final View targetViewContentView) {
        applyCutoutPadding(activity,targetViewContentView,Color.WHITE);
    }
}
