/*
 * Reports the device's Firebase Analytics app instance ID to AppsFlyer as a custom_firebase event,
 * retrying on a background thread until a report succeeds or the retry count runs out. startReport
 * hands reportInstanceId a self-referencing Runnable. Each attempt requests the ID asynchronously
 * and schedules a task 10 seconds later that bumps retryCount and calls that Runnable again. The
 * static thread, handler, pending task, retry count and reported flag are shared by all calls. A
 * successful track callback sets reported and tears the thread down.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.analytics.AnalyticsResultListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * 上报 firebase instanceId 到 AppsFlyer
 *
 */
public class AppInstanceIdReporter {

    public static final String TAG = "AppInstanceIdHelper";
    public static final String EVENT_NAME = "custom_firebase";
    public static final String KEY_INSTANCE_ID = "instance_id";

    //最大重试次数
    public static final int MAX_RETRY = 3;
    /**
     * Delay before the next attempt. With MAX_RETRY 3, attempts start at 0, 10 and 20 seconds, and
     * the task that fires at 30 seconds only ends the thread.
     */
    private static final int TIMEOUT_MS = 10 * 1000;//10秒 重试间隔
    private static HandlerThread reportThread;
    private static Handler reportHandler;
    private static Runnable timeoutTask;

    /**
     * Counts elapsed timeouts, not failures. It is incremented only by the timeout task and is
     * never reset in this class, so once it reaches MAX_RETRY later startReport calls return at
     * once.
     */
    public static volatile int retryCount = 0;
    private static volatile boolean reported = false;

    public static boolean isReported() {
        return reported;
    }

    /**
     * 设置当前是否上报
     * @param status true:上报结束
     */
    public synchronized static void setReported(boolean status) {
        reported = status;
    }

    /**
     * Sends the ID through the AppsFlyer provider. Only the success callback changes state;
     * failure just logs and leaves the pending timeout to trigger the next attempt.
     */
    private static void trackInstanceId(Context context, String instanceId) {
        if (context == null) {
            return ;
        }

        Map<String, Object> params = TrackEventUtil.getSuitableMap();
        params.put(KEY_INSTANCE_ID, instanceId);
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.APPSFLYER, EVENT_NAME, params, 1, new AnalyticsResultListener() {
            @Override
            public void onEventTrackSuccess(Map<String, String> result) {
                LogHelper.i("---onTrackingRequestSuccess:" + instanceId);
                // 埋点上报成功就去取消Runnable的任务
                AppInstanceIdReporter.setReported(true);
                // quit() returns true only for a started thread, so this cleanup runs once.
                // Removing the pending timeout stops an already scheduled retry from firing after
                // success.
                if (reportThread!=null && reportThread.quit()) {
                    reportThread = null;
                    if (timeoutTask!=null && reportHandler!=null) {
                        reportHandler.removeCallbacks(timeoutTask);
                    }
                    timeoutTask = null;
                    reportHandler = null;
                }
            }

            @Override
            public void onEventTrackFailure(Map<String, String> result) {
                LogHelper.i("---onTrackingRequestFailure reason:" + result.get("msg"));
            }
        });

    }

    /**
     * 上报 instanceId
     */
    public static void reportInstanceId(final Context context, final Runnable retry){
        // Ends the chain: a null context, a completed report, or retryCount reaching 3 returns
        // without requesting the ID or scheduling another task.
        if (context == null || isReported() || retryCount >= MAX_RETRY) {
            return ;
        }
        // The thread is created once and reused by every retry. It is released on tracking
        // success or once retries run out.
        if (reportThread == null) {
            reportThread = new HandlerThread("Report-AppInstanceId-Thread");
            reportThread.start();
            reportHandler = new Handler(reportThread.getLooper());
        }
        LogHelper.i(TAG, "report instanceId try index:" + retryCount);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The ID arrives asynchronously. An unsuccessful task is ignored here, and the timeout
        // below drives the next attempt.
        firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String instanceId = task.getResult();
                    trackInstanceId(context, instanceId);
                    LogHelper.i(TAG, "get firebase instance id[user_pseudo_id]:" + instanceId);
                }
            }
        });

        if (reportHandler!=null){
            // 每10秒增加一次次数，并再次尝试上报
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Runs on the report thread. The increment comes first so the guard in
                    // reportInstanceId sees the new count; at 3, retry.run() returns immediately
                    // and the thread is quit and the fields cleared.
                    retryCount++;
                    retry.run();
                    if (retryCount >= MAX_RETRY && reportThread != null && reportThread.quit()) {
                        reportThread = null;
                        reportHandler = null;
                        timeoutTask = null;
                    }
                }
            };

            reportHandler.postDelayed(timeoutTask, TIMEOUT_MS);
        }

    }

    /**
     * 开始上报，未成功时按间隔重试
     */
    public static void startReport(final Context context){
        reportInstanceId(context, new Runnable() {
            @Override
            public void run() {
                // this is the anonymous Runnable itself, so every attempt receives the same
                // Runnable and the chain continues until the guard stops it.
                reportInstanceId(context, this);
            }
        });
    }
}
