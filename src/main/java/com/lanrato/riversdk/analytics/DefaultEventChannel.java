/*
 * Delivers an event on the caller's thread: it first notifies the event's track listeners, then
 * hands each per-target log to the shared dispatcher as its own task.
 */
package com.lanrato.riversdk.analytics;

public class DefaultEventChannel implements EventChannel {

    @Override
    public void deliver(EventLog eventLog) {
        if (eventLog.trackListeners != null) {
            // Listeners are skipped when EventFlags.isFlagFour holds for the event's flags, but
            // the logs are still dispatched.
            boolean isFlagFour = EventFlags.isFlagFour(eventLog.getFlags());
            if (!isFlagFour) {
                //执行所有的onTrack回调
                for (TrackListener onTrackListener : eventLog.trackListeners) {
                    onTrackListener.onTrack(eventLog);
                }
            }
        }

        for (SingleAnalyticsLog log : eventLog.getLogs()) {
            //交给EventDispatcher处理事件track
            EventTask task = new EventTask(log);
            EventDispatcher.getInstance().enqueue(task);
        }
    }
}
