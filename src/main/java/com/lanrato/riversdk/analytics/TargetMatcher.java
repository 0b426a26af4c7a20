/*
 * Tells whether a log belongs to a target by comparing the targets' names.
 */
package com.lanrato.riversdk.analytics;

public class TargetMatcher {

    public static boolean matchesTarget(AnalyticsTarget analyticsTarget, SingleAnalyticsLog analyticsLog) {
        if (analyticsTarget == null || analyticsLog == null || analyticsLog.getAnalyticsTarget() == null) {
            return false;
        }
        // A null target, log or log target gives false before any name is read.
        String targetName = analyticsTarget.getName();
        String name = analyticsLog.analyticsTarget.getName();
        return targetName.equals(name);
    }
}
