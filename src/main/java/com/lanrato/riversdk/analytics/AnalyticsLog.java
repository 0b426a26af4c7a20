/*
 * Base for a log that carries an event name and a data map for subclasses to use when they track;
 * the fields are protected, so subclasses and this package can set them directly.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * 日志信息
 */
public abstract class AnalyticsLog extends TrackableEvent {
    /**
     * 事件名
     */
    protected String eventName;

    /**
     * 参数
     */
    protected Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public String getEventName() {
        return eventName;
    }


    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
