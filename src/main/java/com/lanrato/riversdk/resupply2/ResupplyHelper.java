/*
 * Null-guarding wrappers over ResupplyDatabase for order, transaction and store-purchase records.
 * Each method forwards to the database only when the dao is non-null and its required arguments
 * are present. Otherwise a write is skipped without notice and a query returns null. Callers
 * therefore cannot tell a skipped query from a lookup that found nothing.
 */
package com.lanrato.riversdk.resupply2;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDatabase;

/**
 * 封装补单数据库调用
 */
public class ResupplyHelper {

    /**
     * Only the object reference is checked; its fields go to the database as they are.
     */
    public static void insertOrder (ResupplyDatabase resupplyDao, OrderInfo orderInfo) {
        if (resupplyDao != null && orderInfo != null) {
            resupplyDao.insertOrder(orderInfo);
        }
    }

    public static void updateOrder (ResupplyDatabase resupplyDao, OrderInfo orderInfo) {
        if (resupplyDao != null && orderInfo != null) {
            resupplyDao.updateOrder(orderInfo);
        }
    }


    /**
     * Both ids must be non-empty; TextUtils.isEmpty treats null and "" the same way, so if either
     * is missing the binding is skipped.
     */
    public static void bindOrderId (ResupplyDatabase resupplyDao, String transId, String orderId) {

        if (resupplyDao != null && !TextUtils.isEmpty(transId) && !TextUtils.isEmpty(orderId)) {
            resupplyDao.bindOrderId(transId, orderId);
        }
    }

    public static StorePurchaseData getPurchaseByGoogleOrderId (ResupplyDatabase resupplyDao, String googleOrderId) {
        if (resupplyDao != null && StringUtils.isNotEmpty(googleOrderId)) {
            return resupplyDao.getPurchaseByGoogleOrderId(googleOrderId);
        }
        return null;
    }

    /**
     * transId and productId are required, while localMoney and localCurrency are passed through
     * even when null or empty.
     */
    public static void insertTrans (ResupplyDatabase resupplyDao, String transId, String productId, String localMoney, String localCurrency) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId) && !TextUtils.isEmpty(productId)) {
            resupplyDao.insertTrans(transId, productId, localMoney, localCurrency);
        }
    }

    public static void updateTransStatus (ResupplyDatabase resupplyDao, String transId, int status) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId)) {
            resupplyDao.updateTransStatus(transId, status);
        }
    }

    public static OrderInfo getOrderByTransId (ResupplyDatabase resupplyDao, String transId) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId)) {
            return resupplyDao.getOrderByTransId(transId);
        }
        return null;
    }

    public static void deleteTrans (ResupplyDatabase resupplyDao, String transId) {
        if (resupplyDao != null && !TextUtils.isEmpty(transId)) {
            resupplyDao.deleteTrans(transId);
        }
    }

    /**
     * Writes only the purchase's order id and developer payload through updatePayload, without the
     * emptiness checks that the updatePayload wrapper below applies.
     */
    public static void updatePurchase(ResupplyDatabase resupplyDao, StorePurchaseData storePurchaseData) {
        if (resupplyDao != null && storePurchaseData != null) {
            resupplyDao.updatePayload(storePurchaseData.getOrderId(), storePurchaseData.getDeveloperPayload());
        }
    }

    /**
     * Unlike updatePurchase, an empty payload here skips the update, so this method cannot clear a
     * stored payload.
     */
    public static void updatePayload(ResupplyDatabase resupplyDao, String gpOrderId, String developerPayload) {
        if (resupplyDao != null && !TextUtils.isEmpty(gpOrderId) && !TextUtils.isEmpty(developerPayload)) {
            resupplyDao.updatePayload(gpOrderId, developerPayload);
        }
    }

    /**
     * Matches by product id and by purchase timestamp passed as a string; both must be non-empty,
     * or null is returned.
     */
    public static OrderInfo getOrderByProductAndTime(ResupplyDatabase resupplyDao, String productId, String purchaseTimestamp) {
        if (resupplyDao != null && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(purchaseTimestamp)) {
            return resupplyDao.getOrderByProductAndTime(productId, purchaseTimestamp);
        }
        return null;
    }

    public static void deletePurchase(ResupplyDatabase resupplyDao, String googleOrderId) {
        if (resupplyDao != null && StringUtils.isNotEmpty(googleOrderId)) {
            resupplyDao.deletePurchase(googleOrderId);
        }
    }

    /**
     * Inserts the whole purchase object; none of its fields are checked here.
     */
    public static void insertPurchase(ResupplyDatabase resupplyDao, StorePurchaseData storePurchaseData) {
        if (resupplyDao != null && storePurchaseData != null) {
            resupplyDao.insertPurchase(storePurchaseData);
        }
    }

    public static void updatePurchaseStatus(ResupplyDatabase resupplyDao, String gpOrderId, int status) {
        if (resupplyDao != null && !TextUtils.isEmpty(gpOrderId)) {
            resupplyDao.updatePurchaseStatus(gpOrderId, status);
        }
    }

}
