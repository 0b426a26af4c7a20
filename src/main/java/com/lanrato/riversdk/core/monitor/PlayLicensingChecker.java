/*
 * Runs a Google Play license check through one lazily created instance and tracks the outcome as a
 * "play_licensing" event with isAllow "1" or "0". checkAccess posts the check to the main looper,
 * and the shared ResultHandler receives the verdict. A dontAllow with reason 291 schedules
 * checkAccess again after DELAY_TIME, at most RETRY_COUNT times, counted in retryIndex. Other
 * denials track "0", allows track "1", and application errors are only logged.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.licensing.LicenseCallback;
import com.lanrato.riversdk.licensing.LicenseChecker;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Google Play licensing Google Play授权安全的类
 *
 */

public class PlayLicensingChecker {

    public static final String TAG = "PlayLicensingChecker";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PlayLicensingChecker instance;
    /**
     * Salt handed to the LicenseChecker at construction.
     */
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * retryIndex is never reset, so this caps retries over the whole life of the instance, not per
     * checkAccess call.
     */
    public static final int RETRY_COUNT = 3;
    /**
     * Milliseconds, as passed to postDelayed.
     */
    public static final long DELAY_TIME = 500;
    private int retryIndex;
    private LicenseChecker playLicensingApi;
    private LicenseCallback resultCallback;

    private Handler handler;

    /**
     * The API key comes from the SDK config entry "GOOGLE_API_KEY". The handler is bound to the
     * main looper, so checks and retries run on the main thread whatever thread calls checkAccess.
     */
    private PlayLicensingChecker(Context context) {
        SDKInformation sdkInfo = SDKInformation.getInstance();
        String googleApiKey = sdkInfo.getConfigMap().getStringData("GOOGLE_API_KEY");
        playLicensingApi = new LicenseChecker(context, SALT, googleApiKey);
        resultCallback = new ResultHandler();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the call that creates the instance uses its context; later calls ignore their argument.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns immediately; the check starts when the main looper runs the posted task.
     */
    public void checkAccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playLicensingApi.checkLicense(resultCallback);
            }
        });

    }

    private class ResultHandler implements LicenseCallback {

        @Override
        public void allow(int reason) {
            LogHelper.i(TAG, "the app has pass the google play licensing!");
            Map<String, Object> options = new HashMap<>();
            options.put("isAllow", "1");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", options);
        }

        @Override
        public void dontAllow(int reason) {
            //返回 RETRY(291) 状态时延迟重试
            if (reason == 291) {
                // Trace: the first three 291 verdicts raise retryIndex to 1, 2 and 3 and each
                // schedules a retry. The fourth sees 3 >= 3 and stops without tracking any event.
                if (retryIndex >= RETRY_COUNT) {
                    //重试次数达到最大限制
                    LogHelper.w(TAG, "play licensing retry count reach max limit! check access failed!");
                    return;
                }
                retryIndex++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.i(TAG, "retry count=" + retryIndex);
                        // A retry goes back through checkAccess, so it is posted once more before
                        // the check runs.
                        checkAccess();
                    }
                }, DELAY_TIME);
            } else {
                LogHelper.w(TAG, "the app don't pass the google play licensing!");
                Map<String, Object> options = new HashMap<>();
                // Only non-291 denials report "0". Running out of retries reports nothing.
                String isAllow = "0";
                options.put("isAllow", isAllow);
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", options);
            }
        }

        @Override
        public void applicationError(int errorCode) {
            // No event is tracked and no retry is scheduled for this case.
            LogHelper.w(TAG, "play licensing occured error! errorCode=" + errorCode);
        }

    }

}
