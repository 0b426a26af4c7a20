/*
 * String keys for purchase configuration values. PURCHASE_INFO here is "PURCHASEINFO", not the
 * "PURCHASE_INFO" in PurchaseCacheKeys, so the two are not interchangeable.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseConfigKeys {

    public static final String APPID = "APPID";

    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    public static final String CPID = "CPID";

    public static final String API_KEY = "API_KEY";

    public static final String PURCHASE_PLATFORM = "PURCHASE_PLATFORM";

    public static final String PURCHASE_INFO = "PURCHASEINFO";
}
