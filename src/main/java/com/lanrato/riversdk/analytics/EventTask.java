/*
 * Wraps one log so the dispatcher can run its tracking; a null log does nothing.
 */
package com.lanrato.riversdk.analytics;

public class EventTask {

    private AnalyticsLog log;

    public EventTask(AnalyticsLog log) {
        this.log = log;
    }

    public void run() {
        //执行跟踪
        if (log != null) {
            log.track();
        }
    }
}
