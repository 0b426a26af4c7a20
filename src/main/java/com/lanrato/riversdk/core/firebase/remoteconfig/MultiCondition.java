package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * Events that must all have been sent before reportName is sent.
 */
public class MultiCondition {

    private List<String> conditions;
    private String reportName;

    public List<String> getConditions() {
        return conditions;
    }

    public String getReportName() {
        return reportName;
    }
}
