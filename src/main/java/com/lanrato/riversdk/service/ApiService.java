/*
 * Contract for a module run on a merged server response. BaseUnionManager picks the services whose
 * getPosition equals the call position, skips those whose isActivated returns false for the
 * response, then calls run either directly or through TaskExecutor when isRunOnMainThread is true.
 */
package com.lanrato.riversdk.service;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface ApiService<T> {
    /**
     * 执行业务逻辑
     */
    void run(final Context context, final JSONObject data, final T t);

    String getName();

    boolean isRunOnMainThread();

    int getPriority();

    /**
     * Values come from ServicePosition and are compared with plain equality during dispatch.
     */
    @ServicePosition
    int getPosition();

    boolean isActivated(JSONObject data);

    //接口模式
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceMode {
        int MODE_FIRST = 1;
        int MODE_SECOND = 2;
    }

    /**
     * 模块在集成服务器的接口调用时机
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServicePosition{
        int POSITION_NONE = -1;
        int POSITION_ZERO = 0;
        int POSITION_TWO = 2;
        int POSITION_THREE = 3;
    }
}
