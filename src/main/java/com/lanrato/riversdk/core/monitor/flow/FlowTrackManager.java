package com.lanrato.riversdk.core.monitor.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * The flow tracks by flow name: "login" and "purchase".
 */
public class FlowTrackManager {

    private static final Map<String, FlowTrack> flowTracks = new HashMap<>();

    static {
        FlowTrack login = new LoginFlowTrack();
        FlowTrack purchase = new PurchaseFlowTrack();
        flowTracks.put(login.getFlowName(), login);
        flowTracks.put(purchase.getFlowName(), purchase);
    }

    /** Null for an unknown name. */
    public static FlowTrack getFlowTrack(String flowName) {
        return flowTracks.get(flowName);
    }
}
