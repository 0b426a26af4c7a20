package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * Dialogs that several parts of the SDK show.
 */
public class DialogUtils {

    /**
     * Asks the version check URL whether this build is out of date (the common request params
     * carry the app's version). When the answer's data has "isUpdate" 1, shows the new-version
     * dialog on the UI thread: its button opens the answer's "url"; it cannot be dismissed.
     */
    public static void showUpdateDialog(final Activity activity, final String url, final String title, final String message, final String buttonText) {
        DoRequestUtil.getInstance().postWithContext(activity, url, RequestEntity.obtain(), new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                final JSONObject data = result == null ? null : result.optJSONObject("data");
                if (data == null || data.optInt("isUpdate") != 1 || !ActivityUtils.isActivityValid(activity)) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    AlertDialog alert = new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(buttonText, null)
                            .show();
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")))));
                });
            }

            @Override
            public void callbackError(String error) {
            }
        });
    }
}
