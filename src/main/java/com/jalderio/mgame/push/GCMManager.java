/*
 * Requests the Firebase instance id in Create and logs its token when the task succeeds. onResume
 * and onPause only log the host activity's class name, so the host must forward those lifecycle
 * calls itself.
 */
package com.jalderio.mgame.push;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalderio.mgame.util.Logger;

/**
 * Starts the host's push: asks Firebase for this device's token and logs it.
 */
public class GCMManager {

    private final Activity activity;

    public GCMManager(Activity activity) {
        this.activity = activity;
    }

    public void Create() {
        // The result arrives later on this listener. A failed request is not retried and logs
        // nothing.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Logger.d("push token:" + task.getResult().getToken());
            }
        });
    }

    public void onResume() {
        Logger.d("push resume:" + activity.getLocalClassName());
    }

    public void onPause() {
        Logger.d("push pause:" + activity.getLocalClassName());
    }
}
