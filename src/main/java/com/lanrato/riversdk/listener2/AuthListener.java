package com.lanrato.riversdk.listener2;

import java.util.Map;

/**
 * Callbacks for an authorization attempt. T is the token type passed to onSuccess.
 */
public interface AuthListener<T> {
    /**
     * 授权成功回调
     * @param authToken 授权结果
     */
    void onSuccess(T authToken);

    /**
     * 授权失败回调
     * @param code 错误码
     * @param message 错误信息
     */
    void onFailure(int code, String message);

    /**
     * 取消授权回调
     */
    void onCancel();

    /**
     * 授权异常回调
     * @param code 错误码
     * @param message 错误信息
     * @param extras 附加信息
     */
    void onError(int code, String message, Map<String, String> extras);
}
