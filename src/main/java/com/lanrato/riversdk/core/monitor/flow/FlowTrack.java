package com.lanrato.riversdk.core.monitor.flow;

/**
 * One flow of the player (a login, a purchase): its id goes with the events sent while it runs.
 */
public interface FlowTrack<T> {

    void startFlow(T t);

    String getFlowId();

    void finishFlow();

    String getFlowName();
}
