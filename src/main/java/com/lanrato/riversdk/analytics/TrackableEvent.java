/*
 * Base for logs that do their own tracking through track.
 */
package com.lanrato.riversdk.analytics;

public abstract class TrackableEvent {

    /**
     * 执行跟踪
     */
    abstract void track();
}
