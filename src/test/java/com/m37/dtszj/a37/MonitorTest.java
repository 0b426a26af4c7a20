/*
 * Checks the SDK's analytics by reading the events logged on FirebaseAnalytics and AppsFlyerLib
 * through getLoggedEvents, and the SDK's own event record through EventDao. beforeLaunch registers
 * an attribution callback before launch, and the callback fills the attribution field.
 * appsFlyerValue extracts one parameter of a logged AppsFlyer event. lone builds the nested map
 * whose treatment depends on the flags passed to trackEvent. recordingContext reaches the record
 * listener by reflection, because EventDao must be queried with the context that the listener
 * wrote with.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.analytics.RiverUnionAnalytics;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.RecordEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event tracking: the SDK's init event and a game event go through the SDK's analytics pipeline
 * to the Firebase and AppsFlyer stand-ins, the game event with its value and the common params.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends GameHost {

    /**
     * Filled by the ad-channel callback; if the callback never fires, each get returns null.
     */
    private final Map<String, String> attribution = new HashMap<>();

    /** The game asks for its install attribution before the SDK starts. */
    @Override
    protected void beforeLaunch() {
        RiverSDKApi.getInstance().sqSDKSetAdChannelDataCallback(null, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                // The data is copied into the field, so the test can read it after launch.
                attribution.putAll(data);
            }
        });
    }

    @Test
    public void installAttributionAndTheGamesAppsFlyerEventsArrive() throws Exception {
        assertEquals("Organic", attribution.get("af_status"));
        // Message 30007 with body "12" must be logged to AppsFlyer as af_level_achieved with
        // af_level "12".
        post(30007, "12");
        assertEquals("12", appsFlyerValue("af_level_achieved", "af_level"));
    }

    @Test
    public void initAndGameEventsReachTheTargetsWithTheCommonParams() throws Exception {
        // Event id "1", name level_up and value "5". Firebase gets an event named "1", and
        // AppsFlyer gets event "1" whose level_up entry is JSON holding eventValue and gameId.
        RiverSDKApi.getInstance().sqSDKTrackGameEvent("1", "level_up", "5");
        settle();
        boolean firebase = false;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(game).getLoggedEvents()) {
            firebase |= "1".equals(event.first);
        }
        assertTrue(firebase);
        String levelUp = null;
        boolean init = false;
        for (Pair<String, Map<String, Object>> event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            // The init event counts as found if any AppsFlyer event's map contains the sdk_init
            // key.
            init |= event.second.containsKey("sdk_init");
            if ("1".equals(event.first) && event.second.containsKey("level_up")) {
                levelUp = String.valueOf(event.second.get("level_up"));
            }
        }
        assertTrue(init);
        assertNotNull(levelUp);
        assertTrue(levelUp, levelUp.contains("\"eventValue\":\"5\"") && levelUp.contains("\"gameId\":\"17\""));
    }

    private static Object appsFlyerValue(String eventName, String key) {
        Object value = null;
        // The loop scans every logged event and keeps the last match, so a repeated name yields
        // its newest value; no match leaves null.
        for (Pair<String, Map<String, Object>> event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            if (eventName.equals(event.first)) {
                value = event.second.get(key);
            }
        }
        return value;
    }

    /**
     * Builds {detail={key=value}}, a single entry whose value is itself a map. For example,
     * lone("a", "1") gives {detail={a=1}}.
     */
    private static Map<String, Object> lone(String key, String value) {
        Map<String, Object> inner = new HashMap<>();
        inner.put(key, value);
        Map<String, Object> data = new HashMap<>();
        data.put("detail", inner);
        return data;
    }

    /** The SDK's analytics start once per process: their record listener keeps the first test's app. */
    private static Context recordingContext() throws Exception {
        // Reads the private trackListenerList of the analytics singleton. If a field is renamed,
        // the lookup throws NoSuchFieldException. The context of the first RecordEventListener in
        // the list is returned, or null when the list has none.
        Field listeners = RiverUnionAnalytics.class.getDeclaredField("trackListenerList");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(RiverUnionAnalytics.getInstance())) {
            if (listener instanceof RecordEventListener) {
                Field context = RecordEventListener.class.getDeclaredField("context");
                context.setAccessible(true);
                return (Context) context.get(listener);
            }
        }
        return null;
    }

    /** Flags 4 keep an event from the listeners, so it is not recorded; it still reaches Firebase. */
    @Test
    public void listenersRecordAnEventUnlessItsFlagsAreFour() throws Exception {
        // With flags 0 the event is recorded; with flags 4 it is not recorded, yet it must still
        // be logged to Firebase.
        RiverUnionAnalytics.getInstance().trackEvent("rule_recorded", new HashMap<>(), 0);
        RiverUnionAnalytics.getInstance().trackEvent("rule_unrecorded", new HashMap<>(), 4);
        settle();
        assertTrue(EventDao.getInstance().hasReportedEvent(recordingContext(), "rule_recorded"));
        assertFalse(EventDao.getInstance().hasReportedEvent(recordingContext(), "rule_unrecorded"));
        boolean reached = false;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(game).getLoggedEvents()) {
            reached |= "rule_unrecorded".equals(event.first);
        }
        assertTrue(reached);
    }

    /**
     * AppsFlyer's lone map gets the common params as JSON; flag 1 leaves it as it came; flags 1
     * and 8 add the player's fields instead.
     */
    @Test
    public void appsFlyerParamsFollowTheFlags() throws Exception {
        // Flags 0 turn detail into a JSON string with the common params, such as gameId, merged
        // in. Flags 1 keep the map as it was passed. Flags 1 | 8, which is 9, add player fields
        // such as loginAccount and leave out gameId.
        RiverUnionAnalytics.getInstance().trackEvent("rule_common", lone("a", "1"), 0);
        RiverUnionAnalytics.getInstance().trackEvent("rule_plain", lone("a", "1"), 1);
        RiverUnionAnalytics.getInstance().trackEvent("rule_player", lone("a", "1"), 1 | 8);
        settle();
        String common = String.valueOf(appsFlyerValue("rule_common", "detail"));
        assertTrue(common, common.contains("\"gameId\":\"17\"") && common.contains("\"a\":\"1\""));
        // A fresh lone map is compared with equals, so only the contents of the map must match.
        assertEquals(lone("a", "1").get("detail"), appsFlyerValue("rule_plain", "detail"));
        String player = String.valueOf(appsFlyerValue("rule_player", "detail"));
        assertTrue(player, player.contains("\"loginAccount\"") && !player.contains("\"gameId\""));
    }
}
