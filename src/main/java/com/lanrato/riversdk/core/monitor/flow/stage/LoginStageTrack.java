/*
 * Assigns login-flow stage names fixed ids spaced by ten, from the privacy dialog at 10 to the
 * login API request at 50.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.HashMap;
import java.util.Map;

class LoginStageTrack implements StageTrack {
    private Map<String, Integer> stageIds = new HashMap<>();

    @Override
    public int getStageId(String stage) {
        // Before sortStages runs the map is empty, so every stage, like any unknown name, yields
        // -1.
        if (stageIds.containsKey(stage)) {
            return stageIds.get(stage);
        } else {
            return -1;
        }
    }

    @Override
    public void sortStages() {
        stageIds.put("show_privacy_dialog", 10);
        stageIds.put("login_start", 20);
        stageIds.put("login_view", 30);
        stageIds.put("third_auth", 40);
        stageIds.put("request_login_api", 50);
    }

    @Override
    public String getFlowType() {
        return "login";
    }
}
