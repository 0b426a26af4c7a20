/*
 * Static helpers that send purchase figures to RiverDataMonitor: the amount from a server result,
 * and failure events for third-party purchases.
 */
package com.lanrato.riversdk.purchase4;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

public class PurchaseEventHandler {
    private final static String LOG_TAG = "PurchaseEventHandler";

    public static void trackDollars(JSONObject result) {
        if (result == null) {
            return;
        }
        // optString gives an empty string when "money" is absent, so nothing is tracked. "4.99" is
        // parsed to 4.99f and sent, while a non-numeric value is caught and only printed.
        String dollars = result.optString("money");
        LogHelper.i(LOG_TAG, "purchase dollars=" + dollars);
        if (!TextUtils.isEmpty(dollars)) {
            try {
                float dollarsFlt = Float.valueOf(dollars);
                RiverDataMonitor.getInstance().trackNDollars(dollarsFlt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    //埋点：支付失败
    public static void trackPurchaseFailure(PurchaseInfo purchaseInfo, int statusCode, String errMsg) {
        // The monitor always gets code 20001 and THIRD_PARTY, and the real status survives only
        // inside the message. For example, status 3 with "busy" becomes "[3]busy".
        int code = 20001;
        String errorMsg = "[" + statusCode + "]" + errMsg;
        RiverDataMonitor.getInstance().
            trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY, code, errorMsg);
    }
}
