/*
 * String keys for extra values carried alongside purchase results.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseExtraKeys {
    public static final String PRODUCT_ID = "PRODUCT_ID";

    public static final String SDK_ORDER_ID = "SDK_ORDER_ID";

    public static final String SDK_TRANS_ID = "SDK_TRANS_ID";

    public static final String CO_ORDER_ID = "CO_ORDER_ID";

    public static final String STORE_PURCHASE_DATA = "STORE_PURCHASE_DATA";

    /**
     * The stored string is "PURCHSEDATA_LIST", which differs from the constant name, so writers
     * and readers must both go through this constant.
     */
    public static final String PURCHASE_DATA_LIST = "PURCHSEDATA_LIST";

    //extra extMsg
    public static final String EXT_MSG = "EXT_MSG";

    //extra purchaseStep
    public static final String PURCHASE_STEP = "PURCHASE_STEP";

}
