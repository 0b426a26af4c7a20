/*
 * OkHttp asks the factory for a new EventListener for each call, so each call keeps its own
 * startNanos and concurrent calls do not overwrite one another's timing.
 */
package com.lanrato.riversdk.download;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Logs how long each call of the shared client takes, and why one fails.
 */
public class DownloadEventListenerFactory {

    private static final String TAG = "HttpEvent";

    public static final EventListener.Factory FACTORY = call -> new EventListener() {
        private long startNanos;

        @Override
        public void callStart(Call call) {
            startNanos = System.nanoTime();
        }

        @Override
        public void callEnd(Call call) {
            // Integer division truncates, so 2,999,999 ns is logged as 2 ms.
            LogHelper.d(TAG, call.request().url() + " took " + (System.nanoTime() - startNanos) / 1000000 + " ms");
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            LogHelper.w(TAG, call.request().url() + " failed after " + (System.nanoTime() - startNanos) / 1000000 + " ms: " + ioe);
        }
    };
}
