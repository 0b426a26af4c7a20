/*
 * Wraps the application's WindowManager to add, update and remove overlay views, and builds
 * LayoutParams whose window type depends on the SDK level. It also checks and requests the overlay
 * permission through OverlayPermissionUtils and shows an ApplyPermissionDialog. The manager is
 * fetched once in the constructor and cached, so every view call after that goes to the same
 * instance.
 */
package com.lanrato.riversdk.floatview2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.permission.OverlayPermissionUtils;

@Deprecated
public class FloatWindowHelper {
    public static final String TAG = "r1$r";

    private WindowManager windowManager;

    public FloatWindowHelper(Context context) {
        // The return value is ignored; the call only fills the cached windowManager field.
        getWindowManager(context.getApplicationContext());
    }

    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            // Using the application context keeps the helper from holding on to an Activity.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        return windowManager;
    }

    public WindowManager.LayoutParams createLayoutParams(int width, int height) {
        // With top-left gravity and x and y at 0, the view sits at the top-left corner.
        return createLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }

    /**
     * 检查浮窗权限
     *
     * @param context 环境Context对象
     * @return 是否有浮窗权限
     */
    public boolean hasPermission(Context context) {
        // Below API 25 this returns true without checking. On API 25 and up, an exception counts
        // as no permission.
        if (Build.VERSION.SDK_INT >= 25) {
            try {
                return OverlayPermissionUtils.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
                return false;
            }
        }
        return true;
    }


    public WindowManager.LayoutParams createLayoutParams(int width, int height, int gravity) {
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // Window type by API level: 26 and up uses TYPE_APPLICATION_OVERLAY, 25 uses TYPE_PHONE,
        // 18 to 24 use TYPE_TOAST, and below 18 uses TYPE_PHONE. Example: API 23 gets TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= 18) {
            if (Build.VERSION.SDK_INT >= 26) {
                mParams.type = (WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                if (Build.VERSION.SDK_INT == 25) {
                    mParams.type = (WindowManager.LayoutParams.TYPE_PHONE);
                } else {
                    mParams.type = (WindowManager.LayoutParams.TYPE_TOAST);
                }
            }
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE sends key input to the window beneath. LAYOUT_NO_LIMITS and
        // LAYOUT_IN_SCREEN let the overlay be placed over the whole screen, including past its
        // edges.
        mParams.flags =
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.alpha = 1.0f;
        mParams.gravity = gravity;
        mParams.width = width;
        mParams.height = height;
        mParams.x = 0;
        mParams.y = 0;
        // The title is the string form of the numeric id of android.R.attr.type.
        mParams.setTitle(String.valueOf(android.R.attr.type));
        return mParams;
    }

    public void updateView(View view, WindowManager.LayoutParams params) {

        if (view == null || params == null) {
            return;
        }
        try {
            // If the update throws, for example because the view isn't attached, the catch adds
            // the view and updates again. Exceptions from those two calls are not caught.
            windowManager.updateViewLayout(view, params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
            windowManager.addView(view, params);
            windowManager.updateViewLayout(view, params);
        }
    }

    public void addView(View view, WindowManager.LayoutParams params) {

        if (view == null || params == null) {
            return;
        }
        try {
            if (windowManager != null) {
                windowManager.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are only logged, so the caller can't tell whether the view was added.
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    public void showPermissionDialog(final Activity activity,
                                     String content,
                                     String cancelText,
                                     String comfirmText,
                                     ConfirmCallback clickListener) {
        // Builds the permission dialog on the given Activity and shows it; clickListener receives
        // the button clicks.
        new ApplyPermissionDialog.ApplyPermissionBuilder().
                setCancelText(cancelText).
                setComfirmText(comfirmText).
                setContent(content).setOnBtnClickListener(clickListener)
                .
                        build(activity).show();

    }

    public void requestPermission(Context context) {
        try {
            OverlayPermissionUtils.applyPermission(context, context.getPackageName());
        } catch (Exception e) {
            // Exceptions are swallowed, so a failed request leaves no trace beyond the stack
            // trace.
            e.printStackTrace();
        }
    }


    public void removeView(View view) {
        if (view == null) {
            return;
        }
        if (windowManager != null) {
            // removeViewImmediate removes the view synchronously; an exception it throws, such as
            // for a view that isn't attached, is not caught here.
            windowManager.removeViewImmediate(view);
        }

    }


}
