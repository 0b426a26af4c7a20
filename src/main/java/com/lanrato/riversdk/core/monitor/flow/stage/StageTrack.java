package com.lanrato.riversdk.core.monitor.flow.stage;

/**
 * The numbered stages of one flow type.
 */
interface StageTrack {

    int getStageId(String stage);

    void sortStages();

    String getFlowType();
}
