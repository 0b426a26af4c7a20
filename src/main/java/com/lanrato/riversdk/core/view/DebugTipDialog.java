/*
 * Builds the alert once in the constructor from the SDK's string resources, so show can be called
 * again on the same object; the confirm button has no listener and only dismisses the dialog.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Tells the tester that the SDK runs in debug mode.
 */
public class DebugTipDialog {

    private final AlertDialog dialog;

    public DebugTipDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(activity, "a1_sdk_debug_tip"))
                .setPositiveButton(ResourceUtils.getString(activity, "a1_sdk_confirm"), null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
