package com.lanrato.riversdk.analytics;

/**
 * 每次事件跟踪前回调
 */
public interface TrackListener {
    /**
     * @param eventLog 单次事件跟踪信息
     */
    void onTrack(EventLog eventLog);
}
