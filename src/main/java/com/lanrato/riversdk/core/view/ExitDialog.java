/*
 * Stateless: each show call builds a fresh alert whose two buttons report through notify, so each
 * press hands the callback one result code with an empty map.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;

/**
 * Asks whether to leave the game. The game's callback gets 1 when the player confirms and -1 when
 * the player stays.
 */
public class ExitDialog {

    public static void show(Activity activity, final SDKCallback callback) {
        // Not cancelable, so Back or a tap outside cannot close the dialog without a result
        // reaching the callback.
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(activity, "a1_sdk_exit_game_text"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(activity, "a1_sdk_confirm"),
                        (dialog, which) -> notify(callback, 1))
                .setNegativeButton(ResourceUtils.getString(activity, "a1_sdk_cancel_text"),
                        (dialog, which) -> notify(callback, -1))
                .show();
    }

    private static void notify(SDKCallback callback, int code) {
        // A null callback is allowed; the press then only closes the dialog.
        if (callback != null) {
            callback.onResult(code, new HashMap<String, String>());
        }
    }
}
