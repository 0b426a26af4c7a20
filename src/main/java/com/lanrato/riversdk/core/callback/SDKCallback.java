package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Makes onResult abstract, so every result callback must handle both the status code and the msg
 * map.
 */
public abstract class SDKCallback extends ResultCallback3 {

    /**
     * @param statusCode 描述接口返回的结果状态码
     * @param msg 结果信息，key 为 msg 时是信息描述
     */
    @Override
    public abstract void onResult(int statusCode, Map<String, String> msg);
}
