/*
 * Requests and checks the permission to draw over other apps, choosing between ROM-specific
 * helpers and standard Android settings by API level. Below API 23, both entry points test the
 * RomTypeDetector checks in a fixed order and use the first matching helper. If none matches, a
 * request does nothing, and a check falls back to hasOverlayPermission, which reports true there.
 * From API 23 on, the ROM-two helper still handles both calls, and every other device goes to the
 * system overlay settings page and Settings.canDrawOverlays, each reached by reflection.
 */
package com.lanrato.riversdk.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.rom.RomPermissionHelperFive;
import com.lanrato.riversdk.rom.RomPermissionHelperFour;
import com.lanrato.riversdk.rom.RomPermissionHelperOne;
import com.lanrato.riversdk.rom.RomPermissionHelperThree;
import com.lanrato.riversdk.rom.RomPermissionHelperTwo;
import com.lanrato.riversdk.rom.RomTypeDetector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Brief 系统悬浮窗权限的授权 所有适配的rom
 */
public class OverlayPermissionUtils {
    private static final String TAG = "FWPermissionsUtils";

    /**
     * 打开相应权限设置页面
     *
     * @param context
     * @param packageName
     */
    public static void requestOverlayPermission(Context context, String packageName) throws Exception {
        if (Build.VERSION.SDK_INT < 23) {
            // A device matching several detectors is handled by the first one tested.
            if (RomTypeDetector.isRomOne()) {
                RomPermissionHelperOne.requestPermission(context, packageName);
            } else if (RomTypeDetector.isRomTwo()) {
                RomPermissionHelperTwo.requestPermission(context, packageName);
            } else if (RomTypeDetector.isRomThree()) {
                RomPermissionHelperThree.requestPermission(context, packageName);
            } else if (RomTypeDetector.isRomFour()) {
                RomPermissionHelperFour.requestPermission(context, packageName);
            } else if (RomTypeDetector.isRomFive()) {
                RomPermissionHelperFive.requestPermission(context, packageName);
            }
        } else {
            requestPermissionByVersion(context, packageName);
        }
    }

    /**
     * 判断是否有悬浮窗权限
     *
     * @param context
     * @param packageName
     * @return
     * @throws Exception
     */
    public static boolean checkOverlayPermission(Context context, String packageName) throws Exception {
        if (Build.VERSION.SDK_INT < 23) {
            if (RomTypeDetector.isRomOne()) {
                return RomPermissionHelperOne.checkPermission(context, packageName);
            } else if (RomTypeDetector.isRomTwo()) {
                return RomPermissionHelperTwo.checkPermission(context, packageName);
            } else if (RomTypeDetector.isRomThree()) {
                return RomPermissionHelperThree.checkPermission(context, packageName);
            } else if (RomTypeDetector.isRomFour()) {
                return RomPermissionHelperFour.checkPermission(context, packageName);
            } else if (RomTypeDetector.isRomFive()) {
                return RomPermissionHelperFive.checkPermission(context, packageName);
            }
        }
        // Reached from API 23 up, or below it when no ROM detector matched.
        return hasOverlayPermission(context, packageName);
    }

    /**
     * 安卓6.0 权限申请
     *
     * @param context
     * @param packageName
     */
    private static void requestPermissionByVersion(final Context context, final String packageName) throws NoSuchFieldException, IllegalAccessException {
        // Only called from the API 23 branch of requestOverlayPermission, so the version check
        // holds there and every device other than ROM two opens the settings page.
        if (RomTypeDetector.isRomTwo()) {
            RomPermissionHelperTwo.requestPermission(context, packageName);
        } else if (Build.VERSION.SDK_INT >= 23) {
            openOverlayPermissionSettings(context, packageName);
        }
    }

    /**
     * 跳转到设置界面
     *
     * @param context
     */
    public static void openOverlayPermissionSettings(Context context, String packageName) throws NoSuchFieldException, IllegalAccessException {
        // The action string is read from the Settings constant by reflection, and a missing field
        // throws NoSuchFieldException to the caller.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        // NEW_TASK is needed because the context may be an application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI opens the page for that app rather than the list of all apps.
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /**
     * 判断是否有权限
     *
     * @param context
     * @return
     */
    private static boolean hasOverlayPermission(Context context, String packageName) {
        if (RomTypeDetector.isRomTwo()) {
            return RomPermissionHelperTwo.checkPermission(context, packageName);
        }
        // Defaults to granted: below API 23, and when the reflective canDrawOverlays call throws,
        // this returns true after logging.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, Log.getStackTraceString(e));
            }
        }
        return result;
    }
}
