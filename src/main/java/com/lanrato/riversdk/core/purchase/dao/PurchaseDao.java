/*
 * Keeps purchase state in one key-value preference store named by storageName. It holds the
 * current order and role details, several boolean flags, cached product info keyed by product id,
 * and a pending store purchase saved as JSON. The typed getters and setters implement
 * PreferenceProvider by passing storageName to SpUtils. The named accessors call them with fixed
 * keys and defaults, so strings read as "" and flags as false when never written, except for the
 * first-purchase flag.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.PreferenceProvider;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PurchaseDao implements PreferenceProvider {

    public static final String LOG_TAG = "PurchaseDao";

    /**
     * Every typed getter and setter reads or writes this store. savePrePurchaseData and
     * clearPrePurchaseData write through SpUtils.putDefaultString instead.
     */
    protected static String storageName = "RIVERSDK_PURCHASE_SP_STORAGE";

    public void setFirstPurchase(Context context, boolean isFirstPurchase) {
        setBool(context, "PREF_FIRST_PURCHASE", isFirstPurchase);
    }

    public void setCpOrderId(Context context, String value) {
        setString(context, "PREF_CP_ORDERID", value);
    }

    public void setProductId(Context context, String value) {
        setString(context, "PREF_PRODUCTID", value);
    }

    public void setRemark(Context context, String value) {
        setString(context, "PREF_REMARK", value);
    }


    public void setRoleId(Context context, String value) {
        setString(context, "PREF_ROLE_ID", value);
    }


    public String getRemark(Context context) {
        return getString(context, "PREF_REMARK", "");
    }


    public String getRoleId(Context context) {
        return getString(context, "PREF_ROLE_ID", "");
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SpUtils.getBoolean(context, storageName, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SpUtils.getInt(context, storageName, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SpUtils.getLong(context, storageName, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return SpUtils.getString(context, storageName, key, defaultValue);
    }

    public void setServerCode(Context context, String value) {
        setString(context, "PREF_SERVER_CODE", value);
    }


    public String getRoleName(Context context) {
        return getString(context, "PREF_ROLE_NAME", "");
    }


    public String getServerCode(Context context) {
        return getString(context, "PREF_SERVER_CODE", "");
    }

    public boolean isThirdPaymentStatus(Context context) {
        return getBool(context, "PREF_THRIDPAYMENT_STATUS", false);
    }

    public boolean isUpgradeBill(Context context) {
        return getBool(context, "PREF_UPGRADE_BILL", false);
    }

    public boolean isFromPreRegister(Context context) {
        return getBool(context, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    public boolean isGetPreRegisterReward(Context context) {
        return getBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    public void clearPrePurchaseData(Context context) {
        if (context != null) {
            // Writes an empty string rather than removing the key. A null context writes nothing.
            SpUtils.putDefaultString(context, "PRE_STORE_PURCHASE_DATA", "");
        }
    }

    public void markPreRegisterRewardReceived(Context context) {
        setBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SpUtils.putBoolean(context, storageName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        SpUtils.putBundle(context, storageName, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SpUtils.putInt(context, storageName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SpUtils.putLong(context, storageName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SpUtils.putString(context, storageName, key, value);
    }

    public void saveProductInfo(Context context, String productId, String skuInfo) {
        // The product id itself is the preference key, so it shares one namespace with the fixed
        // PREF_ keys. getProductInfo reads it back with "" as the default.
        setString(context, productId, skuInfo);
    }

    public String getCpOrderId(Context context) {
        return getString(context, "PREF_CP_ORDERID", "");
    }


    public void setThirdPaymentStatus(Context context, boolean value) {
        setBool(context, "PREF_THRIDPAYMENT_STATUS", value);
    }

    public void setUpgradeBill(Context context, boolean isUpgradeBill) {
        setBool(context, "PREF_UPGRADE_BILL", isUpgradeBill);
    }


    public String getProductId(Context context) {
        return getString(context, "PREF_PRODUCTID", "");
    }


    public void setRoleLevel(Context context, String value) {
        setString(context, "PREF_ROLE_LEVEL", value);
    }


    public void setRoleName(Context context, String value) {
        setString(context, "PREF_ROLE_NAME", value);
    }


    public String getRoleLevel(Context context) {
        return getString(context, "PREF_ROLE_LEVEL", "");
    }

    public String getProductInfo(Context context, String productId) {
        return getString(context, productId, "");
    }

    public void setFromPreRegister(Context context, boolean isPreReg) {
        setBool(context, "PREF_IS_FROM_PRE_REGISTER", isPreReg);
    }

    /**
     * 是否是第一次支付
     */
    public boolean isFirstPurchase(Context context) {
        // Defaults to true, so until false is stored the user counts as a first-time buyer;
        // markFirstPurchaseDone in the analyze handler stores false.
        return getBool(context, "PREF_FIRST_PURCHASE", true);
    }

    public StorePurchaseData getPrePurchaseData(Context context) {
        StorePurchaseData data = null;
        String jsonString = getString(context, "PRE_STORE_PURCHASE_DATA", "");
        // An empty or missing entry returns null without parsing. Malformed JSON is logged and
        // also returns null.
        if (StringUtils.isNotEmpty(jsonString)) {
            Gson gson = GsonHolder.getGson();
            try {
                data = gson.fromJson(jsonString, StorePurchaseData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogHelper.e(LOG_TAG, "getPrePurchaseData parse json error!");
            }
        }
        return data;
    }

    public boolean isPreRegisterFlagSet(Context context) {
        // Unlike isFromPreRegister, this tells a flag that was never written apart from one
        // written as false.
        return SpUtils.contains(context, storageName, "PREF_IS_FROM_PRE_REGISTER");
    }

    public void savePrePurchaseData(Context context, StorePurchaseData purchaseData) {
        // A null context or null data writes nothing, leaving any earlier value in place.
        if (context == null || purchaseData == null) {
            return;
        }
        Gson gson = GsonHolder.getGson();
        String dataStr = gson.toJson(purchaseData);
        SpUtils.putDefaultString(context, "PRE_STORE_PURCHASE_DATA", dataStr);
    }

}
