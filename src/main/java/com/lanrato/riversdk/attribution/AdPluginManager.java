/*
 * Sets up attribution. initAdSdk validates the SDK config and request bundle, registers the
 * AppsFlyer factory as primary, adds Adjust and initializes AdPlatformManager. initTracker must
 * run after it: it dispatches onCreate to the platforms, caches the unique id and sends the
 * install report with the stored bundle. The apps id lives in a static field and is looked up in
 * memory, then in the AppsCache store, then on the platform. registerCallbacks replays a resume to
 * an already registered lifecycle callback from an appsflyer package, and to all enabled
 * platforms.
 */
package com.lanrato.riversdk.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.FirebaseResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.login3.AppsCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 归因平台插件管理类<br>
 * 封装了与广告归因平台交互的接口方法，包括获取apps id<br>
 *
 */
public class AdPluginManager {

    public static final String TAG = "ADPlugin";

    public static final String FIRST_RUN_FLAG = "FirstRunFlag";

    public static final String AF_STATUS = "af_status";

    public static final String IS_FIRST_LAUNCH = "is_first_launch";

    public static final String NON_ORGANIC = "Non-organic";

    public static final String INSTALL_TIME = "install_time";

    public static final String CURRENT_TIME = "current_time";

    /**
     * 单例的实例
     */
    private volatile static AdPluginManager instance = null;
    private DataMap configMap;
    /**
     * Static and shared by all callers. refreshApps, saveApps, initTracker and getApps all
     * overwrite it.
     */
    private static String apps;
    /**
     * Bundle from initAdSdk that initTracker hands to the install report; it is null until
     * initAdSdk succeeds.
     */
    private static Bundle requestBundle;

    private AppsCache appsCache = new AppsCache();

    private AdPluginManager() {
    }

    /**
     * Double-checked locking over the volatile field creates one instance across threads.
     */
    public static AdPluginManager getInstance() {
        if (instance == null) {
            synchronized (AdPluginManager.class) {
                if (instance == null) {
                    instance = new AdPluginManager();
                }
            }
        }
        return instance;
    }

    public void initAdSdk(Context context, DataMap sdkConfigMap, Bundle bundle) {
        LogHelper.d(TAG, "initAdSdk context=" + context
                + " sdkConfigMap=" + sdkConfigMap
                + " requestBundle=" + bundle);
        // Both arguments must be non-empty. Either one null or empty throws before any state is
        // changed.
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }

        if (bundle == null || bundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }
        requestBundle = bundle;
        configMap = sdkConfigMap;

        // The value under APPFLYER_KEY becomes the key of the primary, always enabled platform.
        String appsKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        AdPlatformManager.getInstance().registerFactory(appsKey, new AppsFlyerConfigFactory());
        // Adjust runs beside AppsFlyer when the game configures its app token.
        AdPlatformManager.getInstance().addFactory(sdkConfigMap.getStringData("ADJUST_APP_TOKEN"), true, new AdjustConfigFactory());
        // Starts every enabled platform. Adjust receives the AppsFlyer id through addAppsData
        // before its own init.
        AdPlatformManager.getInstance().init(context);
    }

    public void refreshApps(Context context) {
        if (context == null) {
            RiverSDKApplicationProxy.getCurrentActivity();
        }
        // Takes the id straight from the platform, replacing any cached value, even with an empty
        // one.
        apps = AdPlatformManager.getInstance().getUniqueId();
    }

    public void saveApps(Context context) {
        // Refreshes the id and persists it through AppsCache. The context must be non-null, since
        // its application context is read.
        apps = AdPlatformManager.getInstance().getUniqueId();

        if (appsCache != null) {
            appsCache.setApps(context.getApplicationContext(), getApps());
        }
    }

    /**
     * An Activity context is used as it is; any other (or null) falls back to the current
     * activity, which must then exist.
     */
    public void initTracker(Context context) {
        Activity activity = null;

        if (!(context instanceof Activity)) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        } else {
            activity = (Activity) context;
        }
        AdPlatformManager.getInstance().onCreate(activity);

        //初始化apps token
        apps = AdPlatformManager.getInstance().getUniqueId();

        // TrackerManager removes the url entry from this shared bundle, so the url is present only
        // on the first call.
        TrackerManager.trackInstall(activity.getApplicationContext(), requestBundle);

    }

    /**
     * 注册生命周期
     *
     * @param application
     */
    public void registerCallbacks(Application application) {
        //注册系统生命周期
        hookLifecycleCallbacks(application);
        // Posted to the main thread after the hook, so enabled platforms get onResume for
        // whichever activity is current when it runs.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdPlatformManager.getInstance().onResume(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    public void onCreate(Activity activity) {

    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {

    }

    /**
     * Lookup order is the in-memory value, then the AppsCache store, then the primary platform.
     * Without an application context it returns the memory value as is, which may be null or
     * empty.
     */
    public String getApps() {
        if (StringUtils.isNotEmpty(apps)) {
            LogHelper.i(TAG, "getApps use memory mApps=" + apps);
            return apps;
        }
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return apps;
        }

        if (appsCache != null) {
            apps = appsCache.getApps(context);

            if (StringUtils.isNotEmpty(apps)) {
                LogHelper.i(TAG, "getApps use sp mApps=" + apps);
                return apps;
            }
        }

        apps = AdPlatformManager.getInstance().getUniqueId();
        LogHelper.i(TAG, "getApps use api mApps=" + apps);

        // Only this last path maps null to the empty string.
        return apps == null ? "" : apps;
    }

    /**
     * Reads the private lifecycle-callback list of Application by reflection and resumes only the
     * first callback whose package name contains appsflyer. It requires API 14 or later, and any
     * reflection failure is caught and printed.
     */
    private void hookLifecycleCallbacks(Application application) {
        if (Build.VERSION.SDK_INT < 14 || application == null) {
            return;
        }
        try {
            Field mActivityLifecycleCallbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
            mActivityLifecycleCallbacks.setAccessible(true);
            Object list = mActivityLifecycleCallbacks.get(application);
            if (list == null) {
                return;
            }
            ArrayList<Application.ActivityLifecycleCallbacks> listeners = (ArrayList<Application.ActivityLifecycleCallbacks>) list;
            // Works on a copy, so changes to the framework's list during the loop do not affect
            // it.
            CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> copyListeners = new CopyOnWriteArrayList<>();
            copyListeners.addAll(listeners);
            if (copyListeners.isEmpty()) {
                return;
            }

            for (Application.ActivityLifecycleCallbacks callbacks : copyListeners) {
                // Classes without a package are logged and skipped.
                Package packageName = callbacks.getClass().getPackage();
                if (packageName == null) {
                    LogHelper.d(TAG, "Current Package Class:" + String.valueOf(callbacks.getClass()));
                    continue;
                }
                String name = packageName.getName();
                LogHelper.d(TAG, "ActivityLifecycleCallbacks packageName:" + name);
                if (name.contains("appsflyer")) {
                    notifyActivityResumed(callbacks);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyActivityResumed(final Application.ActivityLifecycleCallbacks callbacks) {
        // The resume is posted to the main thread and passes the activity that is current when the
        // task runs.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callbacks.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    /**
     * 获取Firebase token
     *
     * @param context
     */
    public void fetchFirebaseToken(final Context context) {
        // On success the token is pushed as the uninstall token to every enabled platform; a
        // failure is ignored.
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogHelper.d(TAG, "Firebase token=" + result);
                AdPlatformManager.getInstance().updateUninstallToken(context, result);
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }
        });
    }

}
