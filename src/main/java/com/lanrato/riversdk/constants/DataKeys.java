/*
 * String keys shared by the code that writes result data and the code that reads it, covering
 * result code, message, user and token values, purchase lists, SKU details and consume outcomes,
 * so both sides use the same names.
 */
package com.lanrato.riversdk.constants;

public class DataKeys {

    public static final String keyCode = "code";
    public static final String keyAuthCode = "authCode";
    public static final String keyIdToken = "idToken";
    public static final String keyUserId = "userId";
    public static final String keyMsg = "msg";
    public static final String keyHasConsume = "hasConsume";

    public static final String keyPurchaseList = "purchase_list";
    public static final String keyPurchase = "purchase";

    public static final String keySkuDetail = "skuDetail";

    /** 消耗成功的 Purchase 列表 */
    public static final String keyConsumeSuccList = "consume_succ_list";
    public static final String keyConsumeFailMap = "consume_fail_map";
}
