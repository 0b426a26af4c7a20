/*
 * The step that takes a validated event and routes it onward.
 */
package com.lanrato.riversdk.analytics;

public interface EventChannel {
    void deliver(EventLog eventLog);
}
