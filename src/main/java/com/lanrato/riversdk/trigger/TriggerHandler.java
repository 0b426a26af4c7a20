/*
 * Sets the contract for a trigger: identify it by tag and type, initialize it with a Context and
 * report readiness. It turns data of type T into a Bundle, fires for a Trigger model, and takes
 * back a result code with JSON and that data.
 */
package com.lanrato.riversdk.trigger;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface TriggerHandler<T> {
    /**
     * 获取标签
     */
    String getTag();

    /**
     * 获取触发器类型
     */
    int getTriggerType();


    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 准备
     */
    boolean isReady();

    /**
     * 是否启用
     */
    boolean isEnabled();

    /**
     * 是否可以重复执行
     */
    boolean isRepeatable();

    /**
     * 组装执行参数
     */
    Bundle buildBundle(T data);

    /**
     * 触发
     */
    void trigger(Context context, Trigger data);

    /**
     * 处理结果
     */
    void onResult(int code, JSONObject jsonObject, T data);

    /**
     * Source-only annotation that groups the two mode constants, 1 and 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TriggerMode {
        int MODE_PRIMARY = 1;
        int MODE_SECONDARY = 2;
    }
}
