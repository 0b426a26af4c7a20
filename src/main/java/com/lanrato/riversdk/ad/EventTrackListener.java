/*
 * Receives the outcome of one tracked event as a string map.
 */
package com.lanrato.riversdk.ad;

import java.util.Map;

public interface EventTrackListener {
    public void onEventTrackSuccess(Map<String, String> data);

    public void onEventTrackFailure(Map<String, String> data);
}
