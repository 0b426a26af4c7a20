/*
 * Generic outcome of a purchase step: a status, a code, a message, a success flag and an optional
 * payload of type T. Success lives only in the boolean and is independent of code, so callers must
 * set it explicitly.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * 购买流程返回的结果实体类
 *
 * @param <T>
 */
public class PurchaseResult<T> {

    private int status;
    private int code;
    private String msg;
    /**
     * Defaults to false, so the no-argument and (code, msg) constructors both produce a failure
     * until setSuccess(true) is called.
     */
    private boolean success = false;
    private T result;

    public PurchaseResult() {

    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public T getResult() {
        return this.result;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isFailure() {
        // Always the exact negation of isSuccess.
        return !success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success){
        this.success = success;
    }

    public String toString() {
        return "PurchaseResult{status=" + this.status + ", code=" + this.code + ", msg='" + this.msg + '\'' + ", isSuccess=" + this.success + ", result=" + StringUtils.objectToString(this.result) + '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * status stays 0 and success stays false.
     */
    public PurchaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public PurchaseResult(int status, int code, String msg, boolean isSuccess, T result) {
        this.status = status;
        this.code = code;
        this.msg = msg;
        this.success = isSuccess;
        this.result = result;
    }
}
