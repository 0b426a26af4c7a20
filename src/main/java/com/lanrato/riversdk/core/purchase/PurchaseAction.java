/*
 * Carries everything one store operation needs and forwards itself to the PurchaseManager
 * singleton, which picks the handler and chain. That includes the platform, purchase info, server
 * hooks, two listeners, the caller's extra actions and a Bundle of extras. Setters return this, so
 * a caller can configure the object in one chained expression and then call one of the entry
 * methods such as purchase, purchaseAsync, restorePurchases or queryProducts. The manager reads
 * the platform and purchase info to choose a flow, so both should be set before a purchase entry
 * point is called.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseFlow;

import java.util.List;

/**
 * 一次支付相关操作的参数集合，通过PurchaseManager执行
 */

public class PurchaseAction {
    public static final String ACTION_NAME = "PurchaseAction";
    /**
     * The platform is the key the manager uses to look up both the store config and the handler
     * for every operation.
     */
    private PlatformInfo.Platform platform;
    private PurchaseInfo purchaseInfo;
    private PurchaseServer serverAction;
    /**
     * This listener is the purchase2 type and is separate from purchaseListener, which is the one
     * the manager calls with a failure code when its checks fail.
     */
    private com.lanrato.riversdk.purchase2.PurchaseListener actionListener;
    private PurchaseFlow limitedStrategy;
    private PurchaseListener purchaseListener;
    /**
     * Both action arrays stay null until their setters run, and each setter stores the varargs
     * array as passed.
     */
    private com.lanrato.riversdk.purchase.action.PurchaseAction[] preActions;
    private com.lanrato.riversdk.purchase.action.PurchaseAction[] afterActions;
    private boolean cancelled = false;
    private boolean finished = false;
    /**
     * Starts as an empty Bundle; the put methods write into it and return this so several values
     * can be chained.
     */
    private Bundle extras = new Bundle();

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public com.lanrato.riversdk.purchase2.PurchaseListener getActionListener() {
        return actionListener;
    }

    public com.lanrato.riversdk.purchase.action.PurchaseAction[] getAfterActions() {
        return afterActions;
    }

    public Bundle getExtras() {
        return extras;
    }

    public PurchaseFlow getLimitedStrategy() {
        return limitedStrategy;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public com.lanrato.riversdk.purchase.action.PurchaseAction[] getPreActions() {
        return preActions;
    }

    /**
     * 本次购买的商品（平台与商品ID），商品详情查询前使用
     */
    public PurchaseProductDetails getProductDetails() {
        // A new details object is built on every call from the current platform; without purchase
        // info it still carries the platform but has no product id.
        PurchaseProductDetails details = new PurchaseProductDetails(platform);
        if (purchaseInfo != null) {
            details.setProductId(purchaseInfo.getProductId());
        }
        return details;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    public PurchaseServer getServerAction() {
        return serverAction;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    /**
     * 这里的Action会在所有Action前面被执行，之后执行的Action可以通过{@link #setAfterActions}传入
     */
    public PurchaseAction setPreActions(com.lanrato.riversdk.purchase.action.PurchaseAction ... actions) {
        // Calling this again replaces the earlier array rather than adding to it. The manager
        // splices these into the purchase, subscription and store-data chains, but not into the
        // restore or product-query chains.
        this.preActions = actions;
        return this;
    }

    public PurchaseAction setServerAction(PurchaseServer PurchaseServer) {
        this.serverAction = PurchaseServer;
        return this;
    }

    public void purchaseAsync(Activity activity) {
        // With purchase type 1, this path fetches the order id before the store is initialized,
        // while purchase fetches it after the product query.
        PurchaseManager.getInstance().purchaseAsync(
            activity,
            this
        );
    }

    public PurchaseAction setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        return this;
    }

    public void initialize(Context context) {
        PurchaseManager.getInstance().initialize(context, this);
    }

    public PurchaseAction setActionListener(com.lanrato.riversdk.purchase2.PurchaseListener subscribePurchaseListener) {
        this.actionListener = subscribePurchaseListener;
        return this;
    }

    public PurchaseAction setLimitedStrategy(PurchaseFlow purchaseFlow) {
        this.limitedStrategy = purchaseFlow;
        return this;
    }

    //这里的Action会在链中其他Action之后执行
    public PurchaseAction setAfterActions(com.lanrato.riversdk.purchase.action.PurchaseAction ... actions) {
        // This also replaces rather than adds. In the async flow, the manager appends its own
        // ConsumeAction after these actions.
        this.afterActions = actions;
        return this;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public PurchaseAction putString(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
        return this;
    }

    public PurchaseAction putBoolean(String key, boolean value) {
        if (extras == null){
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
        return this;
    }

    public PurchaseAction putInt(String key, int value) {
        if (extras == null){
            extras = new Bundle();
        }
        extras.putInt(key, value);
        return this;
    }

    /**
     * This method only ever sets finished to true, and nothing in this class sets it back;
     * cancelled can be set either way through setCancelled.
     */
    public void finish() {
        finished = true;
    }

    public void purchase(Activity mainActivity) {
        PurchaseManager.getInstance().purchase(mainActivity, this);
    }

    public void purchaseFromStoreData(Activity mainActivity, StorePurchaseData  info) {
        PurchaseManager.getInstance().purchaseFromStoreData(mainActivity, info ,this);
    }

    public void restorePurchases(Context context) {
        PurchaseManager.getInstance().restorePurchases(context, this);
    }

    /**
     * The type is passed straight through. If the platform check fails, type 1 reports failure
     * code 20010 and any other type reports 20011.
     */
    public void queryProducts(Context context, int type, List<String> itemIds) {
        PurchaseManager.getInstance().queryProducts(context, type, itemIds, this);
    }

    /**
     * Forwards the result so the platform handler can process it; nothing happens if the platform
     * fails the manager's check.
     */
    public void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
        PurchaseManager.getInstance().onActivityResult(mainActivity,requestCode, resultCode, data,this);
    }
}
