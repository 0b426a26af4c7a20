/*
 * Caches store product details in two layers, a process-wide in-memory map and a
 * SharedPreferences-backed file, both keyed by product id. Every write stamps the details with the
 * current time, and every read rejects and clears entries that fail isVaild or have outlived their
 * layer's expiry. The memory layer expires after 30 minutes and the file layer after 60.
 * saveToFile fills both layers at once, while cacheInMemory fills only memory and getFromFile
 * never copies a hit back into memory, so callers choose which layer to consult first.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseDao {

    public final static String TAG = "PurchaseDao";

    public final static String FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, i.e. 30 minutes.
     */
    private final static long MEMORY_EXPIRY_MS = 1000 * 60 * 30L;
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, i.e. 60 minutes, twice the memory lifetime.
     */
    private final static long FILE_EXPIRY_MS = 1000 * 60 * 60L;

    /**
     * Keyed by getProductId(); shared static state also written by saveToFile.
     */
    public static final Map<String, PurchaseProductDetails> memoryCache = new HashMap<>();

    /**
     * Null or empty lists are ignored; each entry gets the same-call timestamp and a duplicate
     * product id overwrites the earlier entry, so the last one in the list wins.
     */
    public static synchronized void cacheInMemory(List<PurchaseProductDetails> productDetailsList) {
        if (productDetailsList == null || productDetailsList.size() == 0) {
            return;
        }

        for (PurchaseProductDetails details : productDetailsList) {
            details.setTimestamp(System.currentTimeMillis());
            memoryCache.put(details.getProductId(), details);
        }
    }

    public static PurchaseProductDetails getFromMemory(String productId) {
        PurchaseProductDetails details = StringUtils.isEmpty(productId) ? null : memoryCache.get(productId);
        if (details == null) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is null!!");
            return details;
        }
        LogHelper.d(TAG, "getProductDetailsFromMemory details:" + StringUtils.valueOf(details));
        if (!details.isVaild()) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is invalid!!");
            memoryCache.remove(productId);
            return null;
        }

        long current = System.currentTimeMillis();
        // A timestamp of 0 means never expires; e.g. an entry stamped at t read at t + 31 min
        // gives 1,860,000 > 1,800,000 and is evicted.
        if (details.getTimestamp() != 0 && (current - details.getTimestamp()) > MEMORY_EXPIRY_MS) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is expired!!");
            memoryCache.remove(productId);
            return null;
        }
        return details;
    }

    /**
     * Returns null for an empty id, a null context, a missing or unparsable JSON string, or an
     * invalid or expired entry.
     */
    public static PurchaseProductDetails getFromFile(Context context, String productId) {
        if (StringUtils.isEmpty(productId) || context == null) {
            return null;
        }
        String productDetailsStr = SpUtils.getString(
                context,
                FILE_NAME,
                productId,
                ""
        );
        PurchaseProductDetails details;
        if (StringUtils.isNotEmpty(productDetailsStr)) {
            Gson gson = GsonHolder.getGson();
            try {
                details = gson.fromJson(productDetailsStr, PurchaseProductDetails.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getProductDetailsFromFile parse json error!");
                details = null;
            }
        } else {
            details = null;
        }

        if (details == null) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is null!!");
            return details;
        }
        LogHelper.d(TAG, "getProductDetailsFromFile details:" + StringUtils.valueOf(details));
        if (!details.isVaild()) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is invalid!!");
            // Clearing writes an empty string rather than removing the key, which the isNotEmpty
            // check above then treats as a miss.
            SpUtils.putString(context, FILE_NAME, productId, "");
            return null;
        }

        long current = System.currentTimeMillis();
        if (details.getTimestamp() != 0 && (current - details.getTimestamp()) > FILE_EXPIRY_MS) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is expired!!");
            SpUtils.putString(context, FILE_NAME, productId, "");
            return null;
        }
        return details;
    }

    /**
     * Silently does nothing unless id, details and context are all present; the same stamped
     * object is put in both layers, so they share one timestamp.
     */
    public static void saveToFile(Context context, String productId, PurchaseProductDetails productDetails) {
        if (StringUtils.isNotEmpty(productId) && productDetails != null && context != null) {
            productDetails.setTimestamp(System.currentTimeMillis());
            SpUtils.putString(context, FILE_NAME, productId, GsonHolder.getGson().toJson(productDetails));
            memoryCache.put(productId, productDetails);
        }
    }

}
