/*
 * Pairs a product ID with the store purchase data to deliver for it. Equality and hashing look
 * only at the store purchase data, so two instances with different product IDs but equal store
 * data count as the same delivery, while toString prints only the product ID.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.util.Objects;

/**
 * 发货信息
 *
 */
public class DeliverInfo {
    private String productId;//商品ID
    private StorePurchaseData storePurchaseData;

    public DeliverInfo() {

    }

    public DeliverInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public StorePurchaseData getStorePurchaseData() {
        return this.storePurchaseData;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeliverInfo)) {
            return false;
        }
        DeliverInfo deliverInfo = (DeliverInfo)obj;
        // Objects.equals treats two null store data as equal; non-null ones defer to
        // StorePurchaseData.equals.
        return Objects.equals(this.getStorePurchaseData(), deliverInfo.getStorePurchaseData());
    }

    public int hashCode() {
        // A single-element Objects.hash gives 31 plus the element's hash, so null store data
        // hashes to 31.
        return Objects.hash(new Object[] { this.getStorePurchaseData() });
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    public String toString() {
        return "DeliverInfo{productId='" + this.productId + '\'' + '}';
    }
}
