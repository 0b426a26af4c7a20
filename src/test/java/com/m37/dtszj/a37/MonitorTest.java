package com.m37.dtszj.a37;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.RiverSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Event tracking: the SDK's init event and a game event go through the SDK's analytics pipeline
 * to the Firebase and AppsFlyer stand-ins, the game event with its value and the common params.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends GameHost {

    @Test
    public void initAndGameEventsReachTheTargetsWithTheCommonParams() throws Exception {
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
            init |= event.second.containsKey("sdk_init");
            if ("1".equals(event.first) && event.second.containsKey("level_up")) {
                levelUp = String.valueOf(event.second.get("level_up"));
            }
        }
        assertTrue(init);
        assertNotNull(levelUp);
        assertTrue(levelUp, levelUp.contains("\"eventValue\":\"5\"") && levelUp.contains("\"gameId\":\"17\""));
    }
}
