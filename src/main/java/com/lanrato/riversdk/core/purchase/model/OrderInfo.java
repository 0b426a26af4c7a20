/*
 * Holds one order: role and server fields, ids and a signature, store product details, a status
 * and a platform, all filled through setters. isValid requires a transId plus a platform. equals
 * matches two orders by either transId or cpOrderId, and compareTo sorts orders so the newest
 * timestamp comes first. The status field is volatile, so a status written on one thread is seen
 * by reads on another.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * 订单信息实体类
 */
public class OrderInfo implements Comparable<OrderInfo> {
    /**
     * Values for the status field; an order holds STATUS_DEFAULT until setStatus is called.
     */
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_ZERO    = 0;
    public static final int STATUS_ONE     = 1;
    public static final int STATUS_TWO     = 2;

    private String roleId;//角色ID
    private String roleName;//角色名称
    private String roleLevel;//角色等级
    private String serverId;//游戏服务器ID
    private String cpOrderId;//CP订单ID
    private String remark;//备注
    /**
     * Defaults to 1, the same default PurchaseInfo and StorePurchaseData use.
     */
    private int purchaseType = 1;//购买类型

    private String loginAccount;//登录账号
    private String userId;//用户ID
    private String gpId;
    private String orderId = "";
    private String productId;//商品ID
    private String sign;//签名
    private String merchantName;//商户名称
    private String timestamp;//时间戳
    private String ext;
    /**
     * transId starts as an empty string, so isValid and the transId branch of equals reject a
     * fresh order until setTransId is called.
     */
    private String transId = "";
    private String cpProductId = "";//CP端商品ID
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";//商品描述
    private PurchaseProductDetails productDetails;//商品详情
    /**
     * Reward flag kept as a string, default "0", the same convention as PurchaseInfo.isReward.
     */
    private String isReward = "0";//是否是奖励
    /**
     * volatile makes single reads and writes visible across threads; it does not make a read
     * followed by setStatus atomic.
     */
    private volatile int status = STATUS_DEFAULT;
    private String purchaseMode;

    /**
     * isValid requires this to be non-null.
     */
    private PlatformInfo.Platform platform;
    private String adId;
    private String orderFlag;


    /**
     * Every field keeps its declared default until a setter fills it.
     */
    public OrderInfo() {
    }

    /**
     * transId 不为空且 platform 已设置
     */
    public boolean isValid() {
        return (StringUtils.isNotEmpty(this.transId) && this.platform != null);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setOrderFlag(String orderFlag) {
        this.orderFlag = orderFlag;
    }

    /**
     * 传给商店的账号标识（用户ID）
     */
    public String getObfuscatedAccountId() {
        return userId;
    }

    /**
     * 传给商店的订单标识（transId），购买回来后作为 developerPayload
     */
    public String getObfuscatedProfileId() {
        // Returns transId unchanged, so this value is the same one isValid requires to be
        // non-empty.
        return transId;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExt() {
        return this.ext;
    }

    public String getGpId() {
        return this.gpId;
    }


    public String getLoginAccount() {
        return this.loginAccount;
    }

    public boolean equals(Object obj) {
        // Anything that is not an OrderInfo, null included, falls back to Object.equals, which
        // compares identity and is therefore false here.
        if (!(obj instanceof OrderInfo)) {
            return super.equals(obj);
        }
        OrderInfo orderInfo = (OrderInfo)obj;
        // Only the other order's two ids are read; status, timestamp and every other field are
        // ignored.
        String transId = orderInfo.getTransId();
        String cpOrderId = orderInfo.getCpOrderId();

        //优先比较transId
        if (StringUtils.isNotEmpty(transId) && StringUtils.isNotEmpty(this.transId) &&
                this.transId.equals(transId)) {
            return true;
        }

        // Reached when the transIds are missing or differ. Example: A has transId "T1" and
        // cpOrderId "C1", B has transId "" and cpOrderId "C1"; the transId test fails because B's
        // is empty, then this test returns true.
        if (StringUtils.isNotEmpty(cpOrderId) && StringUtils.isNotEmpty(this.cpOrderId) &&
                this.cpOrderId.equals(cpOrderId)) {
            return true;
        }
        return false;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * equals may match on transId alone or on cpOrderId alone, so no hash built from either id
     * can agree with it; a constant keeps equal orders in the same bucket.
     */
    public int hashCode() {
        return 0;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public PurchaseProductDetails getProductDetails() {
        return this.productDetails;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setReward(String isReward) {
        this.isReward = isReward;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getSign() {
        return this.sign;
    }

    /**
     * adId and orderFlag are not part of this text.
     */
    public String toString() {
        return "OrderInfo{roleId='" + this.roleId + '\'' + ", roleName='" + this.roleName + '\'' + ", roleLevel='" + this.roleLevel + '\'' + ", serverId='" + this.serverId + '\'' + ", cpOrderId='" +
                this.cpOrderId + '\'' + ", remark='" + this.remark + '\'' + ", purchaseType=" + this.purchaseType + ", loginAccount='" + this.loginAccount + '\'' + ", userId='" + this.userId + '\'' + ", gpId='" + this.gpId + '\'' +
                ", orderId='" + this.orderId + '\'' + ", productId='" + this.productId + '\'' + ", sign='" + this.sign + '\'' + ", merchantName='" + this.merchantName + '\'' + ", timestamp='" + this.timestamp + '\'' +
                ", ext='" + this.ext + '\'' + ", transId='" + this.transId + '\'' + ", cpProductId='" + this.cpProductId + '\'' + ", tagCurrency='" + this.tagCurrency + '\'' + ", tagMoney='" + this.tagMoney +
                '\'' + ", productDesc='" + this.productDesc + '\'' + ", productDetails=" + this.productDetails + ", isReward='" + this.isReward + '\'' + ", status=" + this.status + ", purchaseMode='" + this.purchaseMode +
                '\'' + ", platform=" + this.platform + '}';
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTagMoney() {
        return this.tagMoney;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getTransId() {
        return this.transId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public String getCpProductId() {
        return this.cpProductId;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public PlatformInfo.Platform getPlatform() {
        return this.platform;
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPurchaseMode() {
        return this.purchaseMode;
    }

    public int getPurchaseType() {
        return this.purchaseType;
    }

    public String getRemark() {
        return this.remark;
    }

    /**
     * Returns the reward flag string, not a boolean.
     */
    public String isReward() {
        return this.isReward;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return this.roleLevel;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTagCurrency() {
        return this.tagCurrency;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public int compareTo(OrderInfo that) {
        // A null argument yields 1. An order with an empty timestamp sorts after one with a
        // timestamp; two orders with empty timestamps compare as 0.
        if (that == null) {
            return 1;
        }
        // With both timestamps present the order is reversed string order, so newer sorts first:
        // this "1700000001" against that "1700000002" gives a positive result and this sorts
        // after. The comparison is character by character, so it matches numeric order only when
        // both timestamps have the same length.
        if (StringUtils.isNotEmpty(this.timestamp) && StringUtils.isNotEmpty(that.getTimestamp())) {
            return that.getTimestamp().compareTo(this.timestamp);
        }
        if (StringUtils.isNotEmpty(this.timestamp)) {
            return -1;
        }
        if (StringUtils.isNotEmpty(that.getTimestamp())) {
            return 1;
        }
        return 0;
    }
}
