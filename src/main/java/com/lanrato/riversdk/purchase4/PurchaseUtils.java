/*
 * Static helpers for the purchase flow: picking the store from SDK settings, copying login and
 * role fields from UserInfoStore into requests and orders, converting between PurchaseInfo and
 * OrderInfo, and handling id prefixes. Trans ids generated here carry the async prefix. Play
 * Points purchases are recognised by their product-id prefix and are given a developer payload
 * before resupply.
 */
package com.lanrato.riversdk.purchase4;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 *
 * 购买业务类的支撑辅助类
 *
 */
public class PurchaseUtils {
    private final static String LOG_TAG = "PurchaseUtils";

    /**
     * Product ids that start with this prefix are treated as Play Points products.
     */
    private final static String POINTS_PREFIX = "37points_";
    /**
     * Marks trans ids built by generateTransId; isAsyncTransId tests for it.
     */
    private final static String ASYNC_PREFIX = "ASYNC_";

    /**
     * 通过配置项RiverSDK.Store获取PlatformInfo.Platform
     * @return
     */
    public static PlatformInfo.Platform getPurchasePlatform() {
        // Matching is exact and case-sensitive. "oneStore", "huawei", "dmm" and "samsung" pick
        // their store; anything else, including a missing value or "OneStore", gives GOOGLEPLAY.
        String flag = SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.Store");//获取商店的配置
        LogHelper.i(LOG_TAG, "getPurchasePlatform store=" + flag);
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        if ("oneStore".equals(flag)) {
            platform = PlatformInfo.Platform.ONESTORE;
        } else if ("huawei".equals(flag)) {
            platform = PlatformInfo.Platform.HUAWEI;
        } else if ("dmm".equals(flag)) {
            platform = PlatformInfo.Platform.DMM;
        } else if ("samsung".equals(flag)) {
            platform = PlatformInfo.Platform.SAMSUNG;
        }
        return platform;
    }

    /**
     * 完善购买角色和账号相关信息
     * @param purchaseInfo
     */
    public static void fillLoginInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return;
        }

        // Each field is filled only when it is empty, so values the caller set take precedence
        // over the logged-in user's.
        if (TextUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(UserInfoStore.getInstance().getLoginAccount());
        }

        if (TextUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(UserInfoStore.getInstance().getUserId());
        }

        if (TextUtils.isEmpty(purchaseInfo.getServerId())) {
            purchaseInfo.setServerId(UserInfoStore.getInstance().getServerId());
        }

        if (TextUtils.isEmpty(purchaseInfo.getRoleId())) {
            purchaseInfo.setRoleId(UserInfoStore.getInstance().getRoleId());
        }
    }

    /**
     * 完善订单的账号和角色相关信息
     * @param orderInfo
     */
    public static void fillOrderLoginInfo(OrderInfo orderInfo) {
        // Same rule as fillLoginInfo, applied to an order.
        if (orderInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(orderInfo.getLoginAccount())) {
            orderInfo.setLoginAccount(UserInfoStore.getInstance().getLoginAccount());
        }

        if (TextUtils.isEmpty(orderInfo.getUserId())) {
            orderInfo.setUserId(UserInfoStore.getInstance().getUserId());
        }

        if (TextUtils.isEmpty(orderInfo.getServerId())) {
            orderInfo.setServerId(UserInfoStore.getInstance().getServerId());
        }

        if (TextUtils.isEmpty(orderInfo.getRoleId())) {
            orderInfo.setRoleId(UserInfoStore.getInstance().getRoleId());
        }
    }

    /**
     * 创建购买订单
     * @param transId
     * @param pi
     * @param purchaseProductDetails
     * @return
     */
    public static OrderInfo buildOrderInfo(String transId, PurchaseInfo pi, PurchaseProductDetails purchaseProductDetails) {
        // The trans id becomes both the order id and the trans id, and the order flag is always
        // "1". With a null request, only these fields, the ad id and the product details are set.
        OrderInfo order = new OrderInfo();
        order.setAdId(SDKInformation.getInstance().getAdId());
        order.setOrderId(transId);
        order.setProductDetails(purchaseProductDetails);
        order.setTransId(transId);
        order.setOrderFlag("1");

        if (pi != null) {
            order.setProductId(pi.getProductId());
            order.setCpOrderId(pi.getCpOrderId());
            order.setRemark(pi.getRemark());
            order.setRoleId(pi.getRoleId());
            order.setRoleLevel(pi.getRoleLevel());
            order.setRoleName(pi.getRoleName());
            order.setServerId(pi.getServerId());
            order.setPurchaseType(pi.getPurchaseType());
            order.setProductDesc(pi.getProductDesc());

            // 币种、价格
            order.setTagCurrency(pi.getTagCurrency());
            order.setTagMoney(pi.getTagMoney());

            order.setCpProductId(pi.getCpProductId());
            order.setLoginAccount(pi.getLoginAccount());
            order.setUserId(pi.getUserId());
            order.setReward(pi.isReward());

            //支付平台
            order.setPlatform(pi.getPlatform());
            order.setPurchaseMode(pi.getPurchaseMode());

        }
        return order;
    }

    public static boolean isPlayPointsProduct(String productId) {
        // "37points_gem" gives true; "gem", an empty string and null give false.
        boolean ret = StringUtils.isNotEmpty(productId) && productId.startsWith(POINTS_PREFIX);
        return ret;
    }

    //订单信息转化成支付信息
    public static PurchaseInfo toPurchaseInfo(OrderInfo order) {
        // Copies the request fields back from an order; a null order gives null.
        if (order == null) {
            return null;
        }
        PurchaseInfo pi = new PurchaseInfo();

        pi.setUserId(order.getUserId());
        pi.setLoginAccount(order.getLoginAccount());

        pi.setRoleId(order.getRoleId());
        pi.setRoleName(order.getRoleName());
        pi.setRoleLevel(order.getRoleLevel());
        pi.setServerId(order.getServerId());

        pi.setRemark(order.getRemark());
        pi.setCpOrderId(order.getCpOrderId());
        pi.setProductId(order.getProductId());
        pi.setPurchaseType(order.getPurchaseType());
        pi.setProductDesc(order.getProductDesc());
        pi.setTagCurrency(order.getTagCurrency());
        pi.setTagMoney(order.getTagMoney());
        pi.setCpProductId(order.getCpProductId());
        pi.setReward(order.isReward());
        pi.setPlatform(order.getPlatform());

        return pi;
    }

    /**
     * 获取预注册的产品id，配置中没有时从资源中读取
     * @param context
     * @return
     */
    public static String getPreRegisterId(Context context) {
        // The SDK bundle value takes precedence. The gp_pre_register_product_id string resource is
        // read only when that value is empty and a context is given.
        String preRegisterId = SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.PreRegisterId");
        if (TextUtils.isEmpty(preRegisterId) && context != null) {
            preRegisterId = ResourceUtils.getString(context, "gp_pre_register_product_id");
        }
        return preRegisterId;
    }

    public static String generateTransId(PurchaseInfo info) {
        if (info == null) {
            return "";
        }

        // A trans id already on the request is returned unchanged; only a request without one gets
        // a new id.
        if (!TextUtils.isEmpty(info.getTransId())) {
            return info.getTransId();
        }

        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        //时间戳
        String timeStamp = ActivityUtils.getCurrentTimestamp();
        // The configured PRODUCTID, the user, role, server, CP order and product ids and a
        // timestamp are joined without separators, and a null field appears as "null". The
        // timestamp makes each call differ. The digest is prefixed with ASYNC_ so that
        // isAsyncTransId can recognise it.
        String str = productId + info.getUserId() + info.getRoleId() + info.getServerId() + info.getCpOrderId() + info.getProductId() + timeStamp;
        String secondToken = ASYNC_PREFIX + EncryptUtils.digest(str);
        return secondToken;
    }

    /**
     * 检查是否是异步模式的transId的标识
     * @param transId
     * @return
     */
    public static boolean isAsyncTransId(String transId) {
        // Null or empty gives false; "ASYNC_x" gives true, and the check is case-sensitive.
        if (StringUtils.isEmpty(transId)) {
            return false;
        }
        boolean ret = transId.startsWith(ASYNC_PREFIX);
        return ret;
    }

    /**
     * 为积分商品的订单设置developerPayload
     * @param unConsumeDatas
     * @return
     */
    public static List<StorePurchaseData> markPlayPointsPayload(List<StorePurchaseData> unConsumeDatas) {
        if (unConsumeDatas == null || unConsumeDatas.isEmpty()) {
            return unConsumeDatas;
        }
        // Changes the list entries in place and returns the same list. Each Play Points entry gets
        // its product id, "_" and the current timestamp as payload, for example "37points_gem_"
        // followed by the timestamp; other entries keep their payload.
        for (StorePurchaseData pd : unConsumeDatas) {
            LogHelper.i(LOG_TAG, "purchaseData:" + StringUtils.toLogString(pd));
            if (isPlayPointsProduct(pd.getProductId())) {
                pd.setDeveloperPayload(pd.getProductId() + "_" + ActivityUtils.getCurrentTimestamp());
                LogHelper.i(LOG_TAG, "found play points purchaseData:" + StringUtils.toLogString(pd));
            }
        }
        return unConsumeDatas;
    }


}
