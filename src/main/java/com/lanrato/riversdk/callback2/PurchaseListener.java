package com.lanrato.riversdk.callback2;

import java.util.Map;

/**
 * T is the type passed to onSuccess. PurchaseResultHandler implements this raw, so its onSuccess
 * takes Object, and it reports cancels through onError.
 */
public interface PurchaseListener<T> {

    /**
     * 支付成功
     *
     * @param t 支付结果
     */
    void onSuccess(T t);

    /**
     * 支付取消
     */
    void onCancel();


    /**
     * 支付失败
     *
     * @param errorCode  错误码
     * @param errorMsg   详情
     */
    void onFailure(int errorCode, String errorMsg);

    /**
     * 支付异常
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param extMap    其他数据
     */
    void onError(int errorCode, String errorMsg, Map<String, Object> extMap);

}
