/*
 * Pairs an order record with store purchase data. Equality means a match on either the store order
 * id or the order trans id, with no need for both.
 */
package com.lanrato.riversdk.purchase5;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class ResupplyInfo {

    private OrderInfo orderInfo;
    private StorePurchaseData storePurchaseData;

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public ResupplyInfo() {

    }

    /**
     * Two infos are equal if both have store data with equal getOrderId values. Failing that, they
     * are equal if both have order info with equal getTransId values. If store data is missing on
     * either side, only trans ids count. This object's ids must be non-null when compared, since
     * equals is called on them.
     */
    @Override
    public boolean equals(Object obj) {
        // 判断是否同类型对象
        if (!(obj instanceof ResupplyInfo)) {
            // Any other type, including null, gets Object identity, which is false here because
            // obj cannot be this.
            return super.equals(obj);
        }
        ResupplyInfo info = (ResupplyInfo) obj;
        // 判断orderId是否相同
        if (info.getStorePurchaseData() != null && this.storePurchaseData != null
                && this.storePurchaseData.getOrderId().equals(info.getStorePurchaseData().getOrderId())) {
            return true;
        }
        // 判断transId是否相同
        if (info.getOrderInfo() != null && this.orderInfo != null
                && this.orderInfo.getTransId().equals(info.getOrderInfo().getTransId())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{" +
                "\norderInfo=" + orderInfo +
                ",\nstorePurchaseData=" + storePurchaseData +
                "\n}";
    }

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }
}
