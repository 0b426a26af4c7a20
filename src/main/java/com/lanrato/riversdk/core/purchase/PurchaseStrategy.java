/*
 * Has nearly the same shape as PurchaseServer: a channel name per platform, and parameter maps
 * built from order and store purchase data. It also has two entry points, one starting from
 * product details and reporting an OrderInfo, the other starting from store purchase data and
 * reporting a DeliverInfo.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * buildPurchaseParams is deprecated but still declared without a default body, so every
 * implementation must provide it.
 */
public interface PurchaseStrategy {
    /**
     * description: 根据平台获取渠道名
     */
    String getChannelName(PlatformInfo.Platform platform);

    /**
     * description: 构造下单参数
     */
    @Deprecated
    Map<String,String> buildPurchaseParams(Context context, PurchaseInfo orderInfo, StorePurchaseData info);

    /**
     * description: 根据订单与购买数据构造参数
     */
    Map<String,String> buildExtraParams(OrderInfo orderInfo, StorePurchaseData skuDetails);

    /**
     * description: 开始进行支付
     */
    void startPurchase(Activity activity, PurchaseInfo orderInfo, PurchaseProductDetails info, PurchaseListener<OrderInfo> listener);

    /**
     * description: 根据商店购买数据开始进行支付
     */
    void startStorePurchase(Activity activity, PurchaseInfo orderInfo, StorePurchaseData info, PurchaseListener<DeliverInfo> listener);
}
