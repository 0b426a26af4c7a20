/*
 * Singleton facade that fans events out to every configured target. Each event becomes an EventLog
 * with one log per target. It is validated, given the track listeners and checked by the
 * interceptor. It is then posted to a private HandlerThread, where the channel notifies listeners
 * and hands the logs to EventDispatcher. init must run before any tracking, because the handler
 * and channel are created there.
 */
package com.lanrato.riversdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支持多个渠道
 */
public class RiverUnionAnalytics implements AnalyticsApi {
    public static final String TAG = "RiverUnionAnalytics";
    private Context context;
    private List<AnalyticsTarget> analyticsTargetList = new ArrayList<>();
    private List<TrackListener> trackListenerList = new ArrayList<>();
    private EventInterceptor interceptor;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private EventChannel channel;

    private RiverUnionAnalytics() {
    }

    private static volatile RiverUnionAnalytics instance;

    public static RiverUnionAnalytics getInstance() {
        if (instance == null) {
            synchronized (RiverUnionAnalytics.class) {
                if (instance == null) {
                    instance = new RiverUnionAnalytics();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, List<TrackListener> trackListenerList, List<AnalyticsTarget> targetList) {
        // Keeps only the application context. Calling init again starts another thread and appends
        // the lists again, so each target would appear twice.
        this.context = context.getApplicationContext();
        mHandlerThread = new HandlerThread("river-analytics-thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        this.trackListenerList.addAll(trackListenerList);
        this.analyticsTargetList.addAll(targetList);
        channel = new DefaultEventChannel();
    }

    /**
     * 设置事件拦截器
     */
    @Override
    public void setEventInterceptor(EventInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        trackEvent(eventName, data, 0);
    }

    void trackEventAsync(EventLog eventLog) {
        //当前只做非空判断
        if (!EventValidator.validate(eventLog)) {
            return;
        }
        // Every event gets this same listener list, not a copy.
        eventLog.setTrackListeners(trackListenerList);
        //拦截器拦截且事件flag不为FLAG_TWO时，不执行跟踪
        if (interceptor != null) {
            boolean isFlagTwo = EventFlags.isFlagTwo(eventLog.getFlags());
            // An intercepted event is dropped unless EventFlags.isFlagTwo holds for its flags; the
            // interceptor is still called for flagged events.
            if (interceptor.intercept(eventLog) && !isFlagTwo) {
                return;
            }
        }
        // Delivery runs on the handler thread, so listeners and dispatching happen in post order
        // and off the caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                channel.deliver(eventLog);
            }
        });
    }

    /**
     * 单次事件跟踪，发往所有渠道
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> data, int flags) {
        EventLog eventLog = new EventLog();
        eventLog.setEventName(eventName);
        eventLog.setFlags(flags);
        // With no targets, the event still passes validation and reaches the track listeners, just
        // with no logs to dispatch.
        for (AnalyticsTarget target : analyticsTargetList) {
            SingleAnalyticsLog log = new SingleAnalyticsLog(target);
            log.eventName = eventName;
            // All per-target logs share the caller's data map instance.
            log.data = data;
            eventLog.addLog(log);
        }
        trackEventAsync(eventLog);
    }


}
