/*
 * Tracks one flow at a time. startFlow makes a new flowId only when no flow is active, and
 * finishFlow allows the next start without clearing the id.
 */
package com.lanrato.riversdk.core.monitor.flow;

abstract class FlowTrackBase<T> implements FlowTrack<T> {

    protected String flowId;

    private boolean isFlowing;

    @Override
    public void startFlow(T t) {
        // A second startFlow before finishFlow keeps the first flow's id.
        if (isFlowing) {
            return;
        }
        isFlowing = true;
        generateFlowId(t);
    }

    @Override
    public String getFlowId() {
        return flowId;
    }

    @Override
    public void finishFlow() {
        isFlowing = false;
    }

    protected abstract void generateFlowId(T t);
}
