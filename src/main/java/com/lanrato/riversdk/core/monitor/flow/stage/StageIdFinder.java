/*
 * Keeps one stage track per flow type behind a lazily built singleton and routes each lookup to
 * the track registered under that flow type, so init has to run before any lookup can succeed.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.HashMap;
import java.util.Map;

public class StageIdFinder {

    private static class InstanceHolder {
        private static final StageIdFinder INSTANCE = new StageIdFinder();
    }

    public static StageIdFinder getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private StageIdFinder() {
    }

    private Map<String, StageTrack> stageTrackMap = new HashMap<>();

    /**
     * Unknown flow types and calls made before init both return -1, the same value the tracks use
     * for unknown stages.
     */
    public int getStageId(String flowType, String stage) {
        if (stageTrackMap.containsKey(flowType)) {
            return stageTrackMap.get(flowType).getStageId(stage);
        }
        return -1;
    }

    public void init() {
        StageTrack loginTrack = new LoginStageTrack();
        StageTrack purchaseTrack = new PurchaseStageTrack();

        loginTrack.sortStages();
        purchaseTrack.sortStages();

        stageTrackMap.put(loginTrack.getFlowType(), loginTrack);
        stageTrackMap.put(purchaseTrack.getFlowType(), purchaseTrack);
    }
}
