/*
 * Runs a purchase by delegating to the business implementation that the factory returns at
 * construction time, and forwards cancel, activity results and destroy to it. Each listener
 * outcome is reported through the base class helpers. After reporting, the listener finishes the
 * host activity when that activity is a GooglePlayV3Activity. If the factory returns null, all
 * delegated calls do nothing and the purchase callback is never invoked.
 */
package com.lanrato.riversdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase4.BasePurchaseBusinessImp;
import com.lanrato.riversdk.purchase4.PurchaseBusinessFactory;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchasePresenter extends BasePurchasePresenter {
    public static final String PURCHASE_TAG = "PurchasePresenter";

    /**
     * Fetched once per presenter, so a later change of the factory's current business does not
     * affect an existing presenter.
     */
    private final BasePurchaseBusinessImp purchaseService;

    public PurchasePresenter() {
        super();
        purchaseService = PurchaseBusinessFactory.getCurrentBusiness();
    }

    /**
     * Only a still-valid GooglePlayV3Activity is closed. Any other host activity stays open after
     * the result.
     */
    private void finishGooglePlayActivity(Activity activity) {
        if (ActivityUtils.isActivityValid(activity)) {
            if (activity instanceof GooglePlayV3Activity) {
                activity.finish();
            }
        }
    }

    @Override
    public void cancel() {
        // The flag is set before the backend is told to stop, so isCanceled already reads true
        // during cancelPurchase.
        super.cancel();

        if (purchaseService != null) {
            purchaseService.cancelPurchase();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        if (purchaseService != null) {
            purchaseService.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        if (purchaseService != null) {
            purchaseService.destroyPurchase(activity);
        }
    }

    @Override
    public void startPurchase(Activity activity, Bundle args, SDKCallback purchaseCallback) {
        // args must be non-null. A missing key passes null through to the backend, and a value of
        // the wrong type throws ClassCastException here.
        PurchaseInfo purchaseInfo = (PurchaseInfo) args.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform platform = (PlatformInfo.Platform) args.getSerializable("PURCHASE_PLATFORM");

        doStartPurchase(activity, purchaseInfo, platform, purchaseCallback);
    }

    private void doStartPurchase(final Activity activity, final PurchaseInfo purchaseInfo, final PlatformInfo.Platform platform, final SDKCallback purchaseCallback) {
        LogHelper.d(PURCHASE_TAG, "startPurchase "
                + "activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " platform=" + platform
                + " purchaseCallback=" + purchaseCallback);

        if (purchaseService != null) {
            purchaseService.purchase(activity, platform, purchaseInfo, new PurchaseListener<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    // Routed through onError with no extras, so the error map gets empty order ids
                    // and purchaseStep "".
                    onError(code, msg, null);
                }

                @Override
                public void onCancel() {
                    // A user cancel is reported as code -1 with a localized message, not through a
                    // separate cancel path.
                    onError(-1, ResourceUtils.getString(activity, "r1_gp_user_canceled"), null);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> maps) {
                    // The bracketed code prefix is only for the log. The callback receives the raw
                    // msg.
                    String errorMsg = "[ code = " + code + " ] " + msg;
                    LogHelper.w(PURCHASE_TAG, "purchase onError msg = " + errorMsg);
                    reportError(purchaseInfo, code, msg, maps, purchaseCallback);
                    finishGooglePlayActivity(activity);
                }

                @Override
                public void onSuccess(Bundle result) {
                    LogHelper.i(PURCHASE_TAG, "purchaseSuccess result:" + StringUtils.describe(result));
                    reportSuccess(purchaseInfo, null, result, purchaseCallback);

                    // The first-purchase event is sent only if the monitor has no record of it,
                    // and only after the caller has already been notified of success.
                    if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
                        RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
                    }
                    finishGooglePlayActivity(activity);
                }
            });
        }
    }

    /**
     * isSupported always returns true, so this always returns false.
     */
    public boolean isUnsupported(Activity activity) {
        return !isSupported(activity);
    }

    private boolean isSupported(Context context) {
        return true;
    }

    @Override
    public String extractResult(String content) {
        String result = "";
        // Lazily captures the text between "[" and the first following ":]". For example, "pay
        // [ORD7:] ok" yields "ORD7", and input without such a pair yields "". content must be
        // non-null, because Pattern.matcher rejects null.
        Pattern pattern = Pattern.compile("\\[(.*?)\\:]");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }
}
