/*
 * Part of the stand-in for the Play Billing boundary (see BillingHelper): the outcome of one
 * billing call, the store's response code, its message and what came back.
 */
package com.lanrato.riversdk.billing;

public class BillingResult {

    private final int code;
    private final String msg;
    private final Object result;

    public BillingResult(int code, String msg, Object result) {
        this.code = code;
        this.msg = msg;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getResult() {
        return result;
    }
}
