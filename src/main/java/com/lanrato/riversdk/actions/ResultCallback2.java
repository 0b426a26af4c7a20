package com.lanrato.riversdk.actions;

import java.util.Map;

/**
 * 所有操作的Callback通用接口类
 *
 * @param <T> 当成功时传回的参数类型
 */
public interface ResultCallback2<T> {
    /**
     * 取消
     */
    void onCancel();

    /**
     * 错误
     *
     * @param errorCode    具体错误码
     * @param errMessage   错误信息
     * @param errorDetails 错误参数
     */
    void onError(int errorCode, String errMessage, Map<String, Object> errorDetails);

    /**
     * 失败
     *
     * @param errorCode  错误码
     * @param errMessage 错误信息
     */
    void onFailure(int errorCode, String errMessage);

    /**
     * 成功时的回调
     *
     * @param result 服务器返回的信息或者需要传给调用方的相关参数
     */
    void onSuccess(T result);
}
