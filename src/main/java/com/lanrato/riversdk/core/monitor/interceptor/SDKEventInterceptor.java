/*
 * Rewrites the data of each analytics log in an event, adding shared parameters according to the
 * log's target and the event's flags. intercept first logs every log's raw data, then picks one
 * path per log. When flag one and flag eight are both set, only AppsFlyer logs are changed: user
 * properties are folded into their single entry. Otherwise, AppsFlyer logs get the public
 * parameters merged into their single nested map unless flag one is set, and every other target
 * gets them merged into its top-level data. Both AppsFlyer paths replace the map's only value with
 * a JSON string built through GsonHolder.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.analytics.EventFlags;
import com.lanrato.riversdk.analytics.EventInterceptor;
import com.lanrato.riversdk.analytics.EventLog;
import com.lanrato.riversdk.analytics.SingleAnalyticsLog;
import com.lanrato.riversdk.analytics.TargetMatcher;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.List;
import java.util.Map;

/**
 * 游戏事件拦截
 */
public class SDKEventInterceptor implements EventInterceptor {

    /**
     * Changes each log's data in place or swaps it through setData, and returns false on every
     * path whatever the flags or targets.
     */
    @Override
    public boolean intercept(EventLog eventLog) {
        printEventInfo(eventLog);
        List<SingleAnalyticsLog> logs = eventLog.getLogs();
        for (SingleAnalyticsLog log : logs) {
            // Both flags come from the event, not the log, so every log in one event takes this
            // branch together; non-AppsFlyer logs get nothing here.
            if(EventFlags.isFlagOne(eventLog.getFlags())&&EventFlags.isFlagEight(eventLog.getFlags())){
                eventAppendPlayerProperties(log, eventLog.getFlags());
                continue;
            }

            if(TargetMatcher.matchesTarget(AnalyticsProvider.APPSFLYER, log)){
                addAppsFlyerCommonProperties(log, eventLog.getFlags());
            }else{
                // Event data is put after the public parameters, so an event key such as roleId
                // overrides the shared value of the same name.
                Map<String, Object> commonParams = TrackEventUtil.getPublicParams();
                commonParams.putAll(log.getData());
                log.setData(commonParams);
            }
        }
        return false;
    }

    /**
     * Appsflyer需要单独添加公共参数：将map中值为map的那一条与公共参数合并后转为json
     */
    private void addAppsFlyerCommonProperties(SingleAnalyticsLog log, int flags){
        try{
            // Reached only when flag eight is not also set, since intercept handles that pair
            // first; AppsFlyer data is then left as is.
            if(EventFlags.isFlagOne(flags)){
                return;
            }
            Map<String, Object> eventDataMap = log.getData();
            // An empty map passes this check but the loop does nothing, and a single entry whose
            // value is not a Map is left unchanged.
            if (eventDataMap.size() <= 1) {
                for (String key : eventDataMap.keySet()) {
                    Object propertiesValue = eventDataMap.get(key);
                    if(propertiesValue instanceof  Map){
                        Map<String, Object> commonParams = TrackEventUtil.getPublicParams();
                        commonParams.putAll((Map)propertiesValue);
                        String dataValue = GsonHolder.getInstance().toJson(commonParams);
                        // Example: {"p": {"level": 5}} becomes {"p": JSON of the public params
                        // plus level}; the return ends the loop right after the map is rewritten.
                        eventDataMap.clear();
                        eventDataMap.put(key, dataValue);
                        return;
                    }
                }

            } else {
                LogHelper.e("RiverDataMonitor", "后台数据库接收appsflyer数据时，只接收map中第一条数据，请检查你的参数上报");
            }
        }catch(Exception e){
            e.printStackTrace();
        }


    }

    private void eventAppendPlayerProperties(SingleAnalyticsLog analyticsLog, int flags) {
        try {

            if (!TargetMatcher.matchesTarget(AnalyticsProvider.APPSFLYER, analyticsLog)) {
                return;
            }
            Map<String, Object> eventDataMap = analyticsLog.getData();
            // Unlike the common-properties path, the whole map is serialized, original entry
            // included: {"e": v} plus loginAccount, roleId, serverId and roleLevel becomes {"e":
            // JSON of all five entries}.
            if (eventDataMap.size() == 1) {
                for (String key : eventDataMap.keySet()) {
                    TrackEventUtil.addUserParams(eventDataMap);
                    String dataValue = GsonHolder.getInstance().toJson(eventDataMap);
                    eventDataMap.clear();
                    eventDataMap.put(key, dataValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before any rewrite, so the logged data is exactly what the caller passed in.
     */
    private void printEventInfo(EventLog eventLog) {
        List<SingleAnalyticsLog> logs = eventLog.getLogs();
        for( SingleAnalyticsLog log : logs){
            LogHelper.i("SDKEventInterceptor","analyticsTarget=" + log.getAnalyticsTarget().getName() + ", flag=" + eventLog.getFlags()+ ", eventName=" + eventLog.getEventName() + ", raw data=" + log.getData().toString());
        }
    }
}
