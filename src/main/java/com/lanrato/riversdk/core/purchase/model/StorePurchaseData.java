/*
 * Holds one purchase as reported by a store: ids, package, token, signature, state and the raw
 * response, plus a timestamp and a consume status. Identity is the order ID: equals matches two
 * records with the same non-empty orderId, and hashCode hashes only orderId, so the same order
 * held twice collapses to one entry in a hash set. The platform is fixed at construction and has
 * no setter.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * 商店返回的购买数据
 *
 */
public class StorePurchaseData implements Serializable {
    /**
     * Differs from PurchaseInfo's value; changing it makes records serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1389112381290388976L;

    private PlatformInfo.Platform platform;
    private String orderId;// 订单号
    private String packageName; // 包名
    private String productId;//商品ID
    private String purchaseTime;//订单时间
    private String developerPayload;//开发者参数
    private String purchaseId;
    private int purchaseState; // 购买状态
    private String signature;//签名
    private int recurringState;
    private String originPurchaseData;//商店返回的原始数据
    private int purchaseType = 1;
    private String purchaseToken;
    private String timestamp;
    /**
     * Starts at 0, and only setConsumeStatus changes it.
     */
    private int consumeStatus = 0;

    /**
     * The only constructor; apart from platform, purchaseType and consumeStatus, every field
     * starts null or 0.
     */
    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not a StorePurchaseData, null included, falls to Object.equals,
        // which is false for it.
        if (!(obj instanceof StorePurchaseData)) {
            return super.equals(obj);
        }
        StorePurchaseData storePurchaseData = (StorePurchaseData)obj;
        // Example: two records built separately, both with orderId "A1", are equal here; if either
        // orderId is empty or null, the comparison falls back to identity below.
        if (StringUtils.isNotEmpty(this.orderId) && StringUtils.isNotEmpty(storePurchaseData.orderId) &&
            this.orderId.equals(storePurchaseData.orderId)) {
            return true;
        }
        // Reference identity: without a shared non-empty orderId, a record is equal only to
        // itself.
        return super.equals(obj);
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getPackageName() {
        return packageName;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public int getRecurringState() {
        return recurringState;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        // java.util.Objects exists from API level 19. There, Objects.hash(orderId) gives 31 plus
        // the orderId hash, or 31 for null. Below 19 the raw String hash is used, which needs a
        // non-null orderId. On one device the same branch always runs, so records that are equal
        // by orderId still share a hash.
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.hash(this.orderId);
        }
        return this.orderId.hashCode();
    }

    /**
     * 购买状态为 2 或 4 时视为待处理订单
     */
    public boolean isPendingOrder() {
        return this.purchaseState == 2 || this.purchaseState == 4;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    /**
     * Stored without a range check; isPendingOrder reads this value.
     */
    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setRecurringState(int recurringState) {
        this.recurringState = recurringState;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // purchaseType and consumeStatus are ints but are printed inside quotes.
        return "StorePurchaseData{" +
                "platform=" + platform +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", purchaseState=" + purchaseState +
                ", signature='" + signature + '\'' +
                ", recurringState=" + recurringState +
                ", originPurchaseData='" + originPurchaseData + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", consumeStatus='" + consumeStatus + '\'' +
                '}';
    }
}
