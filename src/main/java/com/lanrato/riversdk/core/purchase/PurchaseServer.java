/*
 * Describes the server side of a purchase: the channel name for a platform, request and
 * verification parameter maps, order creation, and order submission. Results of the two submit
 * methods arrive through the callback2 PurchaseListener. PurchaseAction holds an implementation as
 * its serverAction.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * submitOrder reports an OrderInfo, for purchases that start from product details.
 * submitStorePurchase reports a DeliverInfo, for purchases that start from existing store data.
 */
public interface PurchaseServer {
    /**
     * description: 根据平台获取渠道名
     */
    String getChannelName(PlatformInfo.Platform platform);

    /**
     * description: 构造请求Server参数
     */
    Map<String,String> buildServerParams(PurchaseInfo orderInfo, StorePurchaseData info, Bundle primeParams);

    /**
     * description: 构造参数
     */
    Map<String,String> buildVerifyParams(OrderInfo orderInfo, StorePurchaseData info);

    /**
     * description: 创建订单
     */
    OrderInfo createOrder(String transactionId, PurchaseInfo info, PurchaseProductDetails details);

    /**
     * description: 提交支付
     */
    void submitOrder(Activity context, PurchaseInfo orderInfo, PurchaseProductDetails info, Bundle primeParams, PurchaseListener<OrderInfo> channelListener);

    /**
     * description: 根据商店购买数据提交支付
     */
    void submitStorePurchase(Activity context, PurchaseInfo orderInfo, StorePurchaseData info, Bundle primeParams, PurchaseListener<DeliverInfo> channelListener);
}
