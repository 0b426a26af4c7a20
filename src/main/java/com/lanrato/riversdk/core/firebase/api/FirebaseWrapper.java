/*
 * Singleton facade over Firebase that ensures the default FirebaseApp exists before requesting an
 * instance ID token or fetching Remote Config, and that subscribes or unsubscribes messaging
 * topics. The instance ID and Remote Config calls first go through checkFirebaseAppStatus, which
 * initializes Firebase lazily; the topic calls catch exceptions instead. Results arrive through
 * FirebaseResultCallback or RemoteConfigCallback, mostly from Task completion listeners. Failures
 * use the FAILED code with a message taken from string resources.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.firebase.FirebaseResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * FirebaseWrapper
 *
 */
public class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile FirebaseWrapper instance;

    /**
     * Status codes; FAILED (0) is unboxed to int when passed to onFailed.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;


    private FirebaseWrapper() {

    }

    /**
     * 确认当前FirebaseApp的状态
     * @param context 上下文
     * @return 初始化状态
     */
    private boolean checkFirebaseAppStatus(Context context) {
        // FirebaseApp.getInstance() throws IllegalStateException when the default app is not yet
        // initialized; that case falls into the catch, which initializes and checks again. A null
        // context returns false without any attempt.
        try {
            if (context!=null) {
                FirebaseApp.getInstance();
                return true;
            }
        } catch (IllegalStateException illegalStateException) {
            try {
                // initializeApp can return null when no default options are found; the second
                // getInstance() then throws and the method returns false.
                init(context);
                FirebaseApp.getInstance();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public static FirebaseWrapper getInstance() {
        if (null == instance) {
            synchronized (FirebaseWrapper.class) {
                if (null == instance) {
                    instance = new FirebaseWrapper();
                }
            }
        }

        return instance;
    }

    /**
     * firebase get instance id.
     */
    public void getInstanceId(final Context context, final FirebaseResultCallback<String> cb) {
        // When Firebase cannot be made available, cb receives a failure.
        if (!checkFirebaseAppStatus(context)) {
            // This failure is reported synchronously on the calling thread, unlike the other
            // outcomes, which arrive from the task listener.
            cb.onFailed(FAILED, "Firebase app is not available");
            return;
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            // The failure message comes from a named string resource; the task's
                            // exception is not passed on.
                            String msg = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                            cb.onFailed(FAILED, msg);
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // add it to firebase analytics
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        // The analytics user ID is set to the instance ID, while the callback
                        // receives the token, which is a different value.
                        firebaseAnalytics.setUserId(task.getResult().getId());
                        cb.onSuccess(token);
                    }
                });
    }

    /**
     * init Firebase App
     *
     * @param context context
     */
    public FirebaseApp init(Context context){
        return FirebaseApp.initializeApp(context);
    }

    /**
     * init and callback
     * @param activity activity
     * @param callback callback
     */
    public void initAndUpdateRemoteConfigCallback(Activity activity, final RemoteConfigCallback callback) {
        if (checkFirebaseAppStatus(activity)) {
            //add default settings
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600).build();
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);

            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Passing the activity scopes the listener to it, so the listener is dropped when the
            // activity stops. The callback runs only on success, including when the fetched values
            // were already active, and never on failure or when Firebase is unavailable.
            remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (null != callback && task.isSuccessful()) {
                        callback.onComplete(remoteConfig);
                    }
                }
            });
        }
    }

    public void subscribeToTopic(final Context context, String topic, final FirebaseResultCallback<String> cb) {
        // The try catches exceptions thrown while starting the request; task failures are reported
        // inside the listener instead.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The success message is loaded first and replaced by the failure
                            // message when the task failed.
                            String msg = ResourceUtils.getString(context,"r1_firebase_subscribe_topic_success");
                            if (task.isSuccessful()) {
                                cb.onSuccess(msg);
                            }else {
                                msg = ResourceUtils.getString(context,"r1_firebase_subscribe_topic_failed");
                                cb.onFailed(FAILED, msg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text null instead of passing
            // null.
            cb.onFailed(FAILED, String.valueOf(e.getMessage()));
        }

    }

    public void unsubscribeFromTopic(final Context context, String topic, final FirebaseResultCallback<String> cb) {
        try {
            // Mirrors subscribeToTopic but uses the unsubscribe message resources.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String msg = ResourceUtils.getString(context,"r1_firebase_unsubscribe_topic_success");
                            if (task.isSuccessful()) {
                                cb.onSuccess(msg);
                            }else {
                                msg = ResourceUtils.getString(context,"r1_firebase_unsubscribe_topic_failed");
                                cb.onFailed(FAILED, msg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            cb.onFailed(FAILED, String.valueOf(e.getMessage()));
        }
    }

    /**
     * remoteConfig Callback
     */
    public interface RemoteConfigCallback {
        /**
         * Receives the shared Remote Config instance after a successful fetchAndActivate.
         */
        void onComplete(FirebaseRemoteConfig remoteConfig);
    }
}
