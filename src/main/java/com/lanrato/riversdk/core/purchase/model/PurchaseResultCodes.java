/*
 * Integer codes for purchase results, marked @Deprecated so the compiler warns at each use. Names
 * carry their own values, apart from CODE_UNKNOWN, CODE_SUCCESS and CODE_PENDING, which hold -1, 0
 * and 1.
 */
package com.lanrato.riversdk.core.purchase.model;

@Deprecated
public final class PurchaseResultCodes {
    /**
     * These three hold the same values as CODE_MINUS_1, CODE_0 and CODE_1 in PurchaseErrorCodes.
     */
    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PENDING = 1;

    public static final int CODE_10000 = 10000;
    public static final int CODE_10001 = 10001;
    public static final int CODE_10003 = 10003;
    public static final int CODE_10004 = 10004;
    public static final int CODE_10005 = 10005;
    public static final int CODE_10006 = 10006;
    public static final int CODE_10007 = 10007;

    public static final int CODE_10008 = 10008;
    public static final int CODE_10009 = 10009;
    public static final int CODE_10010 = 10010;
    public static final int CODE_10011 = 10011;
    public static final int CODE_10012 = 10012;
    public static final int CODE_10012_ALT = 10012;
    public static final int CODE_10013 = 10013;
    public static final int CODE_10014 = 10014;
}
