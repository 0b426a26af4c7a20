/*
 * One tracking request: an event name, flags, the listeners to notify before tracking, and one log
 * per target. RiverUnionAnalytics builds it, EventValidator checks it, and DefaultEventChannel
 * reads its listeners and flags, then dispatches each log separately.
 */
package com.lanrato.riversdk.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件参数
 */
public class EventLog extends TrackableEvent {
    /**
     * 可看作task
     */
    private List<SingleAnalyticsLog> logs = new ArrayList<>();
    /**
     * 事件名
     */
    private String eventName;
    /**
     * 标志位
     */
    private int flags;
    /**
     * track事件之前调用
     */
    protected List<TrackListener> trackListeners;

    /**
     * Replaces the whole list; if the new list is null, EventValidator rejects the event.
     */
    public void setLogs(List<SingleAnalyticsLog> logList) {
        this.logs = logList;
    }

    public List<SingleAnalyticsLog> getLogs() {
        return logs;
    }

    public List<TrackListener> getTrackListeners() {
        return trackListeners;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "EventLog{" +
                "logList=" + logs +
                ", eventName='" + eventName + '\'' +
                ", flags=" + flags +
                ", trackListenerList=" + trackListeners +
                '}';
    }

    @Override
    public void track() {
        // Sends every log to its target's plain trackEvent under this event's name, with no result
        // listener; the channel path instead tracks each log through SingleAnalyticsLog.track.
        for (SingleAnalyticsLog log : logs) {
            log.analyticsTarget.trackEvent(eventName, log.getData());
        }
    }

    public int getFlags() {
        return flags;
    }

    public void setTrackListeners(List<TrackListener> trackListenerList) {
        this.trackListeners = trackListenerList;
    }


    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void addLog(SingleAnalyticsLog log) {
        logs.add(log);
    }
}
