/*
 * Shows the resupply dialogs on the main thread, and none of them can be canceled. Each public
 * method posts a Runnable through TaskExecutor's main-thread path. That Runnable builds a
 * ResupplyDialog with one of three text sets and passes the caller's ResupplyErrorCallback to it
 * as the click listener. An exception thrown while building or showing the dialog is printed and
 * passed to the callback's onError. When the activity fails ActivityUtils.isActivityValid, no
 * dialog is built and the callback's onCancel runs instead.
 */
package com.lanrato.riversdk.resupply;

import android.app.Activity;

import com.lanrato.riversdk.a0.ResupplyErrorCallback;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

public class ResupplyDialogHelper {

    /**
     * This is a single-button dialog. The confirm label is passed as a string resource id, and -1
     * fills the second-button slot, where the contact dialog passes a second resource id.
     */
    private static void showResupplyTipsDialog(final Activity activity, final ConfirmCallback listener) {
        if (!ActivityUtils.isActivityValid(activity)) {
            listener.onCancel();
            return;
        }
        ResupplyDialog dialog = new ResupplyDialog(activity);
        dialog.setCanceled(false)
                .setContent(ResourceUtils.getStringId(activity,
                        "r1_sdk_purchase_resupply_tips"))
                .setClickListener(ResourceUtils.getStringId(activity,
                        "r1_sdk_confirm"), -1, listener)
                .show();
    }

    /**
     * Despite its name, this shows the in-game resupply text through showIngameResupplyDialog, not
     * the purchase resupply tips.
     */
    public static void showResupplyTipsDialogAsync(final Activity activity, final ResupplyErrorCallback listener){
        TaskExecutor.getInstance().executeOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    showIngameResupplyDialog(activity,listener);
                }catch (Exception e){
                    e.printStackTrace();
                    listener.onError(e);
                }

            }
        });
    }


    /**
     * This is the two-button variant, offering contact service and retry later.
     * ResupplyManager.showRemindDialog maps this callback's confirm, cancel and error to its
     * contact listener.
     */
    public static void showContactServiceDialogAsync(final Activity activity,final ResupplyErrorCallback listener){
        TaskExecutor.getInstance().executeOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    showContactServiceDialog(activity, listener);
                }catch (Exception e){
                    e.printStackTrace();
                    listener.onError(e);
                }

            }
        });
    }

    /**
     * ResupplyManager.showResupplyDialog calls this, and the callback's onConfirm is what queues
     * the resupply task there.
     */
    public static void showResupplyTipsDialogWithCallback(final Activity activity, final ResupplyErrorCallback listener){
        TaskExecutor.getInstance().executeOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    showResupplyTipsDialog(activity, listener);
                }catch (Exception e){
                    e.printStackTrace();
                    listener.onError(e);
                }

            }
        });
    }

    private static void showContactServiceDialog(final Activity activity, final ResupplyErrorCallback listener) {
        if (!ActivityUtils.isActivityValid(activity)) {
            listener.onCancel();
            return;
        }
        ResupplyDialog dialog = new ResupplyDialog(activity);
        dialog.setCanceled(false)
                .setContent(ResourceUtils.getStringId(activity,
                        "r1_sdk_contact_service_tips"))
                .setClickListener(ResourceUtils.getStringId(activity,
                        "r1_sdk_contact_service"), ResourceUtils.getStringId(activity,
                        "r1_sdk_retry_later"),listener)
                .show();
    }

    private static void showIngameResupplyDialog(final Activity activity, final ResupplyErrorCallback listener) {
        if (!ActivityUtils.isActivityValid(activity)) {
            listener.onCancel();
            return;
        }
        ResupplyDialog dialog = new ResupplyDialog(activity);
        // Unlike the other two dialogs, the content here is the resolved text from
        // ResourceUtils.getString rather than a resource id.
        dialog.setCanceled(false)
                .setContent(ResourceUtils.getString(activity,
                        "r1_sdk_ingame_resupply_tips"))
                .setClickListener(ResourceUtils.getStringId(activity,
                        "r1_sdk_confirm"), -1, listener)
                .show();
    }

}
