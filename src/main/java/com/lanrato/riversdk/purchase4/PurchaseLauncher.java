/*
 * Contract for starting a purchase, with or without an SDKCallback, and for the channel string
 * that BasePurchaseBusinessImp.openPurchaseActivity sends as the view class path extra.
 */
package com.lanrato.riversdk.purchase4;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

public interface PurchaseLauncher {
    /**
     * 发起一次购买流程
     * @param activity
     * @param purchaseInfo
     */
    void startPurchase(Activity activity, PurchaseInfo purchaseInfo);

    void startPurchaseWithCallback(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callBack);

    String getChannel();
}
