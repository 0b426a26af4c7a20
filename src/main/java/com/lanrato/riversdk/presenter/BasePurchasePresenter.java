/*
 * Base for purchase presenters. It accepts every activity lifecycle callback as a no-op for
 * subclasses to override, and holds a cancel flag. Its static helpers turn a purchase outcome into
 * a flat string map and hand it to a ResultCallback3: the error path passes the caller's code, and
 * the success path always passes 1. Both maps carry the same order and product keys every time,
 * filled with empty strings when their source is absent, so consumers can read them without
 * presence checks.
 */
package com.lanrato.riversdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePurchasePresenter implements ActivityLifecycleListener {
    public static final String TAG = "BasePurchasePresenter";

    protected final PurchaseDao purchaseDao = new PurchaseDao();

    /**
     * Shared cancel flag for the purchase in progress. It is not final, so the accessors below
     * guard against null: a null field reads as not canceled, and writes to it are silently
     * dropped.
     */
    protected AtomicBoolean canceled = new AtomicBoolean(false);

    public boolean isCanceled() {
        if (canceled != null) {
            return canceled.get();
        }
        return false;
    }

    public void setCanceled(boolean desiredValue) {
        if (canceled != null) {
            canceled.set(desiredValue);
        }
    }

    /**
     * The base only raises the flag. Subclasses that hold a purchase backend override this to also
     * stop it.
     */
    public void cancel() {
        setCanceled(true);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Identity by default. Subclasses override it to pull a specific piece out of a raw result
     * string.
     */
    public String extractResult(String content) {
        return content;
    }

    /**
     * Each subclass decides which keys it reads from args and must eventually report through
     * purchaseCallback.
     */
    public abstract void startPurchase(Activity activity, Bundle args, SDKCallback purchaseCallback);

    /**
     * Does nothing when no callback is given, so the error map is only built when someone will
     * receive it.
     */
    public static void reportError(PurchaseInfo purchaseInfo, int code, String errorMsg, Map<String, Object> ext, ResultCallback3 purchaseCallback) {
        if (purchaseCallback != null) {
            purchaseCallback.onResult(code, buildErrorParams(purchaseInfo, errorMsg, ext));
        }
    }

    /**
     * The msg key is added only when msg is non-empty, while the other eight keys are always
     * present.
     */
    public static Map<String, String> buildErrorParams(PurchaseInfo purchaseInfo, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "getErrorCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + ext);
        Map<String, String> errorParams = new HashMap<>();
        if (StringUtils.isNotEmpty(msg)) {
            errorParams.put("msg", msg);
        }
        String sdkTransId = "";
        String sdkOrderId = "";
        String coOrderId = "";
        String cpOrderId = "";
        String productId = "";
        String cpProductId = "";
        String extMsg = "";
        String purchaseStep = "";
        // A null or empty ext leaves purchaseStep as "". A non-empty ext without PURCHASE_STEP
        // gives "unknown" instead. For example, {SDK_ORDER_ID: 42} yields sdkOrderId "42",
        // coOrderId "", and purchaseStep "unknown". Values are turned into strings with toString.
        if (ext != null && ext.size() > 0) {
            sdkOrderId = ext.get("SDK_ORDER_ID") == null ? "" : ext.get("SDK_ORDER_ID").toString();
            coOrderId = ext.get("CO_ORDER_ID") == null ? "" : ext.get("CO_ORDER_ID").toString();
            extMsg = ext.get("EXT_MSG") == null ? "" : ext.get("EXT_MSG").toString();
            purchaseStep = ext.get("PURCHASE_STEP") == null ? "unknown" : ext.get("PURCHASE_STEP").toString();
        }
        // Product and order fields are stored exactly as the PurchaseInfo getters return them, so
        // a null getter result becomes a null map value rather than "".
        if (purchaseInfo != null) {
            productId = purchaseInfo.getProductId();
            cpProductId = purchaseInfo.getCpProductId();
            cpOrderId = purchaseInfo.getCpOrderId();

            sdkTransId = purchaseInfo.getTransId();
        }
        errorParams.put("sdkTransId", sdkTransId);
        errorParams.put("sdkOrderId", sdkOrderId);
        errorParams.put("coOrderId", coOrderId);
        errorParams.put("cpOrderId", cpOrderId);
        errorParams.put("productId", productId);
        errorParams.put("cpProductId", cpProductId);
        errorParams.put("ext", extMsg);
        errorParams.put("purchaseStep", purchaseStep);
        return errorParams;
    }

    /**
     * Success is always reported with result code 1, which is the value callers can test against
     * error codes.
     */
    public static void reportSuccess(PurchaseInfo purchaseInfo, String msg, Bundle ext, ResultCallback3 purchaseCallback) {
        if (purchaseCallback != null) {
            purchaseCallback.onResult(1, buildSuccessParams(purchaseInfo, msg, ext));
        }
    }

    /**
     * Mirrors buildErrorParams but omits the ext and purchaseStep keys, and reads order ids from a
     * Bundle instead of a Map.
     */
    public static Map<String, String> buildSuccessParams(PurchaseInfo purchaseInfo, String msg, Bundle ext) {
        LogHelper.d(TAG, "getSuccCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + ext);
        Map<String, String> successParams = new HashMap<>();
        if (StringUtils.isNotEmpty(msg)) {
            successParams.put("msg", msg);
        }
        String sdkTransId = "";
        String sdkOrderId = "";
        String coOrderId = "";
        String cpOrderId = "";
        String productId = "";
        String cpProductId = "";
        if (ext != null && ext.size() > 0) {
            // Bundle.getString with a default returns "" when the key is missing or mapped to
            // null.
            sdkOrderId = ext.getString("SDK_ORDER_ID", "");
            coOrderId = ext.getString("CO_ORDER_ID", "");
        }
        if (purchaseInfo != null) {
            productId = purchaseInfo.getProductId();
            cpProductId = purchaseInfo.getCpProductId();
            cpOrderId = purchaseInfo.getCpOrderId();

            sdkTransId = purchaseInfo.getTransId();
        }
        successParams.put("sdkTransId", sdkTransId);
        successParams.put("sdkOrderId", sdkOrderId);
        successParams.put("coOrderId", coOrderId);
        successParams.put("cpOrderId", cpOrderId);
        successParams.put("productId", productId);
        successParams.put("cpProductId", cpProductId);
        return successParams;
    }
}
