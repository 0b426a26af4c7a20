package com.lanrato.riversdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

/**
 * One event and its condition (a count, or another event's name); when it holds, reportName is
 * sent, once or on every repeat.
 */
public class SingleCondition {

    private String eventName;
    private String reportName;
    private String repeat;

    @SerializedName(RemoteConfigKeys.CONDITION)
    private String condition;

    public String getEventName() {
        return eventName;
    }

    public String getReportName() {
        return reportName;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getCondition() {
        return condition;
    }
}
