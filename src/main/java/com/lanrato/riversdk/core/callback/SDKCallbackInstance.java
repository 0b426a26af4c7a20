/*
 * Keeps one callback per SDKCallbackType in a static map, so a module can register a listener and
 * other code can later look it up and deliver results to it. register wraps the caller's callback
 * before storing it, and unregister removes and returns that stored wrapper. getCallback and
 * getCallbackOrDefault fetch the wrapper, falling back to a logging callback or the caller's
 * default when nothing is registered. The map is static, so every instance shares the same
 * registrations.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供一个单例用于  {@link SDKCallback}的注册，保存、分发结果。
 */
public class SDKCallbackInstance {

    /**
     * These values are the map keys; registering the same type again replaces the earlier
     * callback, so each type holds at most one.
     */
    public enum SDKCallbackType {
        BIND,
        UNBIND,
        FAQ,
        INIT,
        LOGIN,
        LOGOUT,
        SWITCH,
        NOTICE,
        PURCHASE,
        SHARE,
        USERCENTER,
        WEBVIEW,
        GET_SKUDETAIL,
        FB_SOCIAL,
        ACCOUNT_BINDINFO,
        GAME_BUTTON
    }

    private static final String TAG = "SDKCallbackInstance";

     // 单例
    public static volatile SDKCallbackInstance instance = new SDKCallbackInstance();

    // map用于保存注册的实现类
    private static Map<SDKCallbackType, ResultCallback3> callbacks = new HashMap<>();

    /**
     * The field is already set when the class loads, so the locked branch only runs if something
     * has since assigned null to the public field.
     */
    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * 由需要使用响应API接口功能的模块方法内部进行注册，需要注意：
     *      注册之后需要进行 {@link #unregister(SDKCallbackType)} 防止耦合导致泄漏
     * @param type {@link SDKCallbackType}每个模块拥有独立的type
     * @param callback {@link ResultCallback3} 回调信息
     */
    public void register(SDKCallbackType type, ResultCallback3 callback) {
        if (type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }
        if (callback == null) {
            throw new RuntimeException("callback is null!");
        }
        // Only these three view types are wrapped as ViewTypeCallback, and getCallback uses the
        // same three to pick a ShowViewCallback fallback, so both lists must change together.
        if (type == SDKCallbackType.WEBVIEW || type == SDKCallbackType.USERCENTER
                || type == SDKCallbackType.FAQ) {
            callbacks.put(type, new ViewTypeCallback(type, callback));
        } else {
            // HashMap.put overwrites any earlier entry for this type. The stored object is the
            // wrapper, not the argument, so later lookups never return the original callback
            // instance.
            callbacks.put(type, new TypedCallback(type, callback));
        }
    }

    /**
     * 使用完 {@link #register(SDKCallbackType, ResultCallback3)} 注册的 {@link SDKCallback} 必须调用进行解绑，防止耦合导致泄漏
     * @param type {@link SDKCallbackType}
     */
     public ResultCallback3 unregister(SDKCallbackType type){
        if(type == null){
            LogHelper.w(TAG, "SDKCallbackType is null!");
            return null;
        }
        // Returns the stored wrapper, or null when the type was never registered or was already
        // removed.
        if(callbacks.containsKey(type)){
            return callbacks.remove(type);
        }
        return null;
     }

    /**
     * 根据 type 获取到实现 {@link SDKCallback}
     * @param type {@link SDKCallbackType}
     * @return  {@link SDKCallback}
     */
    public ResultCallback3 getCallback(final SDKCallbackType type){
        if(type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }
        LogHelper.i(TAG, type, callbacks);
        // Since register never stores null, this branch means the type is unregistered. The
        // fallback is built fresh on each call and not stored, so hasCallback stays false and a
        // later register still takes effect.
        if(!callbacks.containsKey(type) || callbacks.get(type) == null) {
            return type == SDKCallbackType.WEBVIEW || type == SDKCallbackType.USERCENTER
                    || type == SDKCallbackType.FAQ
                    ? new ShowViewCallback() {
                @Override
                public void onViewShow() {
                    LogHelper.e(TAG, "callback[" + type + "] not found in map!! will use default ShowViewCallback!!! onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    LogHelper.e(TAG, "callback[" + type + "] not found in map!! will use default ShowViewCallback!!! onViewDismiss");
                }
            } : new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> msg) {
                    LogHelper.e(TAG, "callback[" + type + "] not found in map!! will use default SDKCallback!!!");
                    // A null map, or one without a msg key, is logged as null; for example
                    // statusCode 0 with {msg=ok} logs "statusCode0 msg=ok".
                    LogHelper.e(TAG, "use default SDKCallback onResult:statusCode" + statusCode + " msg=" + (msg == null ? "null" : (msg.containsKey("msg") ? msg.get("msg") : "null")));
                }
            };
        }

        return callbacks.get(type);
    }

    /**
     * 根据 {@link SDKCallbackType} 判断是否存在对应的CallBack
     * @param type {@link SDKCallbackType}
     * @return true:存在已注册的callBack;false:没有已注册的CallBack
     */
    public boolean hasCallback(SDKCallbackType type){
        if(type == null) return false;
        return callbacks.containsKey(type);
    }

    /**
     * 获取已注册callback,如果不存在将返回传入的默认callback
     * @param type {@link SDKCallbackType}
     * @param defaultCallback 如果不存在对应的CallBack,将返回该默认的默认Callback
     * @return 如果不存在对应的CallBack,将返回该默认的默认Callback
     */
    public ResultCallback3 getCallbackOrDefault(SDKCallbackType type
            , final ResultCallback3 defaultCallback) {
        if(type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }
        if (!callbacks.containsKey(type) || callbacks.get(type) == null) {
            // The default is returned unchanged and is not registered, and it may itself be null.
            return defaultCallback;
        }
        return callbacks.get(type);
    }

}
