/*
 * Callbacks mirroring an Activity's lifecycle steps, each given the activity concerned, plus its
 * onActivityResult values.
 */
package com.lanrato.riversdk.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * 活动生命周期监听
 */
public interface ActivityLifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Receives the request code, result code and result Intent exactly as the activity got them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
