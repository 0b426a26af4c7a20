/*
 * Checks an event before delivery, logging a warning and returning false if the event, its name or
 * its log list is null.
 */
package com.lanrato.riversdk.analytics;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.List;

public class EventValidator {
    public static final String TAG = "RiverUnionAnalytics";

    public static boolean validate(EventLog eventLog) {
        if (eventLog == null) {
            LogHelper.w(TAG, "event params is null!");
            return false;
        }
        if (eventLog.getEventName() == null) {
            LogHelper.w(TAG, "eventName is null!");
            return false;
        }

        List<SingleAnalyticsLog> singleAnalyticsLogs = eventLog.getLogs();
        if (singleAnalyticsLogs == null) {
            LogHelper.w(TAG, "event params is null!");
            return false;
        } else {
            //data为空时补上空Map
            for (SingleAnalyticsLog singleAnalyticsLog : singleAnalyticsLogs) {
                if (singleAnalyticsLog.data == null) {
                    singleAnalyticsLog.data = new HashMap<>();
                }
            }
            return true;
        }
    }
}
