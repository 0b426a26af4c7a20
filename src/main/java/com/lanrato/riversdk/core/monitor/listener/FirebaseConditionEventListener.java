/*
 * Watches tracked events and, driven by a condition_event config from RemoteConfigManager, reports
 * extra Firebase events once their conditions are met. onTrack hands the event name and data of
 * the first Firebase-targeted log to handleConditions. handleConditions skips three SDK-internal
 * event names, requires the config's isWork to be "1", and checks single conditions before multi
 * conditions. A single condition applies only to its own event name and fires when that event's
 * count value reaches a numeric threshold, or when the event named by a non-numeric condition has
 * already been reported. A multi condition fires when every listed event is recorded in EventDao,
 * and reportNewEvent sends the resulting event to Firebase with no data.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.analytics.EventLog;
import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.analytics.SingleAnalyticsLog;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.MultiCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

import java.util.List;
import java.util.Map;

public class FirebaseConditionEventListener implements TrackListener {
    public static final String TAG = "FirebaseConditionEventListener";

    @Override
    public void onTrack(EventLog eventLog) {
        List<SingleAnalyticsLog> logs = eventLog.getLogs();
        // At most one log per event is handled: the loop stops at the first log whose target name
        // matches Firebase, and an event with no such log triggers nothing.
        for (SingleAnalyticsLog log : logs) {
            if (log.getAnalyticsTarget().getName().equals(AnalyticsProvider.FIREBASE.getName())) {
                String eventName = log.getEventName();
                Map<String, Object> eventData = log.getData();
                handleConditions(eventName, eventData);
                break;
            }
        }

    }

    /**
     * 处理条件事件
     */
    private void handleConditions(String eventName, Map<String, Object> data) {
        Context context = RiverSDKApplicationProxy.getContext();
        // The config is obtained before the skip check below, even for skipped events; a null
        // config ends processing without a log line.
        ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(context);
        // These SDK-internal events never feed condition checks.
        if ("custom_sdk_ui".equals(eventName) ||
                "custom_sdk_failed".equals(eventName) ||
                "custom_sdk_statistics".equals(eventName)) {
            return;
        }
        if (conditionEvent != null) {
            String isWork = conditionEvent.getIsWork();
            // Anything other than exactly "1", null included, disables both single and multi
            // conditions.
            if (!"1".equals(isWork)) {
                LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
                return;
            }
            List<SingleCondition> singleConditions = conditionEvent.getSingleConditions();
            List<MultiCondition> multiConditions = conditionEvent.getMultiConditions();
            // One try covers both passes, so an exception in the single-condition pass also skips
            // the multi-condition pass.
            try {
                if (singleConditions != null && !singleConditions.isEmpty()) {
                    handleSingleConditions(context, eventName, singleConditions, data);
                }
                if (multiConditions != null && !multiConditions.isEmpty()) {
                    handleMultiConditions(context, multiConditions, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * 处理单条件事件
     */
    private void handleSingleConditions(Context context, String eventName, List<SingleCondition> singleConditionList, Map<String, Object> data) {
        LogHelper.i(TAG, "handleSingleConditions eventName=" + eventName);
        for (SingleCondition singleCondition : singleConditionList) {
            String currentEventName = singleCondition.getEventName();
            // Only entries whose eventName equals the tracked event are evaluated; several
            // matching entries are each evaluated in list order.
            if (eventName.equals(currentEventName)) {
                String repeatEvent = singleCondition.getRepeat();
                boolean isRepeat = "1".equals(repeatEvent);
                String condition = singleCondition.getCondition();
                String reportName = singleCondition.getReportName();
                // Read once before evaluation; only the non-repeat rule uses it, while a repeat
                // condition reports on every qualifying event.
                boolean isReported = RiverDataMonitor.getInstance().hasReportedEvent(reportName);
                try {
                    // A numeric condition is a threshold on the data entry keyed by the event name
                    // itself; a null condition also falls into the outer catch, because parseInt
                    // throws NumberFormatException on null.
                    int conditionCount = Integer.parseInt(condition);
                    // A value that is not a String is read through its string form.
                    Object eventCountValue = data.get(currentEventName);
                    String eventCount = eventCountValue == null ? null : String.valueOf(eventCountValue);
                    if (!TextUtils.isEmpty(eventCount)) {
                        try {
                            // Example: condition "3" with data {"level_up": 5} on event level_up
                            // gives 5 >= 3, so reportName is sent; a value such as "abc" is
                            // printed and ignored.
                            int count = Integer.parseInt(eventCount);
                            if (count >= conditionCount) {
                                if (isRepeat) {
                                    reportNewEvent(context, reportName);
                                } else {
                                    if (!isReported) {
                                        reportNewEvent(context, reportName);
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NumberFormatException e) { //条件不是数字
                    LogHelper.w(TAG, "the condition is not number!");
                    // A non-numeric condition is read as the name of another event, and reportName
                    // fires only if RiverDataMonitor has already reported that event, under the
                    // same repeat rule.
                    if (RiverDataMonitor.getInstance().hasReportedEvent(condition)) {
                        if (isRepeat) {
                            reportNewEvent(context, reportName);
                        } else {
                            if (!isReported) {
                                reportNewEvent(context, reportName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理多条件事件
     */
    private void handleMultiConditions(Context context, List<MultiCondition> multiConditionList, Map<String, Object> data) {
        LogHelper.i(TAG, "handleMultiConditions");
        for (MultiCondition multiCondition : multiConditionList) {
            List<String> conditions = multiCondition.getConditions();
            // Multi conditions are checked on every event that reaches here, whatever its name; a
            // null or empty list never fires.
            if (conditions != null && !conditions.isEmpty()) {
                boolean isReport = true;
                for (String eventName : conditions) {
                    // Each name must be recorded in EventDao, the store RecordEventListener writes
                    // to; the first missing one stops the check.
                    if (!EventDao.getInstance().hasReportedEvent(context, eventName)) {
                        isReport = false;
                        break;
                    }
                }
                if (isReport) {
                    String reportName = multiCondition.getReportName();
                    // There is no repeat option here: the report is sent only while
                    // RiverDataMonitor has no record of reportName.
                    if (!RiverDataMonitor.getInstance().hasReportedEvent(reportName)) {
                        reportNewEvent(context, reportName);
                    }
                }

            }
        }
    }

    /**
     * 上报新的事件
     */
    private void reportNewEvent(Context context, String reportName) {
        // An empty or null reportName from the config sends nothing.
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }
        LogHelper.w(TAG, "report new event name=" + reportName);
        // Sent to Firebase only, with null data.
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.FIREBASE, reportName, null);

    }
}
