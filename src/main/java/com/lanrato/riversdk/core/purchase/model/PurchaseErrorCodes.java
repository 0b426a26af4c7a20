/*
 * Integer codes for the purchase flow, each named after its own value: -1, 0 and 1, then a group
 * in the 10000s and a group in the 20000s.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseErrorCodes {

    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_10000 = 10000;
    public static final int CODE_10001 = 10001;
    public static final int CODE_10002 = 10002;
    public static final int CODE_10003 = 10003;
    public static final int CODE_20000 = 20000;
    public static final int CODE_20010 = 20010;
    public static final int CODE_20011 = 20011;
    public static final int CODE_20020 = 20020;
    public static final int CODE_20021 = 20021;
    public static final int CODE_20030 = 20030;
    public static final int CODE_20031 = 20031;
    public static final int CODE_20040 = 20040;
    public static final int CODE_20041 = 20041;
    public static final int CODE_20045 = 20045;
    public static final int CODE_20046 = 20046;
    public static final int CODE_20050 = 20050;
    public static final int CODE_20051 = 20051;
    public static final int CODE_20052 = 20052;
    public static final int CODE_20060 = 20060;
    /**
     * These are declared out of numeric order; as plain constants the order has no effect, and
     * every value in the class is still distinct.
     */
    public static final int CODE_20009 = 20009;
    public static final int CODE_20001 = 20001;
    public static final int CODE_20070 = 20070;
    public static final int CODE_20080 = 20080;
}
