/*
 * Bridges the host Application's lifecycle into the SDK. attachBaseContext stores a locale from
 * the LANGUAGE resource, wraps the base context and picks a platform ApplicationProxy by the
 * PTCODE resource; onCreate then forwards to that proxy, schedules router setup as a task and
 * starts data monitoring. Activity lifecycle callbacks track the latest created or resumed
 * activity in static fields and count started activities to detect app-wide foreground and
 * background moves, which go to AppStatusListeners. SDKLifecycleCallbacks fire only when
 * dispatchSDKLifecycleCallbacks is called. attachBaseContext must run before onCreate, which
 * forwards to the proxy it creates.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lanrato.riversdk.api.ApplicationProxy;
import com.lanrato.riversdk.attribution.AdPlatformManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityFilter;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.LocaleContextHelper;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.factory.SdkRegistry;
import com.lanrato.riversdk.launch.DeepLinkHandler;
import com.lanrato.riversdk.router.Router;
import com.lanrato.riversdk.session.SessionHolder;
import com.lanrato.riversdk.state.Task2;
import com.lanrato.riversdk.threading.ExecutorManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RiverSDKApplicationProxy {

    public static final String TAG = "RiverSDKApplicationProxy";
    /**
     * Static so the static getters can reach it; set on each activity creation and resume, and
     * cleared only when that same activity is destroyed.
     */
    private static Activity mCurrentActivity;
    /**
     * True from the tracked activity's resume until its pause or destroy.
     */
    private static boolean mCurrentActivityInForeground;

    /**
     * Started-but-not-stopped activities, leaving out the stop and start of an activity recreated
     * for a configuration change; reaching zero on a stop means background.
     */
    private int foregroundActivityCount = 0;
    /**
     * Set by a configuration-change stop so the next start skips its increment, keeping the count
     * balanced across the recreation.
     */
    private boolean isChangingConfigActivity = false;
    // 用来标识即将转入前台
    private boolean willSwitchToForeground = false;
    /**
     * True from the resume that reports foreground until the count drops back to zero.
     */
    private boolean isForegroundNow = false;
    /**
     * True until the first foreground report, so only that report passes true to onForeground.
     */
    private boolean isLaunch = true;
    /**
     * Stays null if the registry returns no proxy, and onCreate then skips forwarding.
     */
    private ApplicationProxy mApplicationProxy;

    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop iterates, and
     * equal registrations are kept once.
     */
    private static final CopyOnWriteArraySet<AppStatusListener> mAppStatusListeners = new CopyOnWriteArraySet<>();
    private static final CopyOnWriteArraySet<SDKLifecycleCallback> sdkLifecycleCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Set in onCreate; until then getContext falls back to the current activity.
     */
    protected static Application application;

    public Context attachBaseContext(Application app, Context base) {
        // 设置语言
        final String lang = ResourceUtils.getString(base, "LANGUAGE");

        // An empty value or "0" leaves the stored locale untouched; anything else must parse as an
        // integer, so "2" sets locale 2 while "en" is only logged.
        if (!TextUtils.isEmpty(lang) && !"0".equals(lang)) {
            try {
                UserInfoStore.getInstance().setLocale(Integer.parseInt(lang));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "NumberFormatException language=" + lang);
                LogHelper.e(TAG, e.toString());
            } catch (Exception e) {
                LogHelper.e(TAG, "setAppLocale exception!!!!");
                LogHelper.e(TAG, e.toString());
            }
        }
        // The PTCODE lookup reads from the wrapped context, the same one returned to the host as
        // its base.
        final Context localeBase = LocaleContextHelper.wrap(base);
        mApplicationProxy = SdkRegistry.createApplication(ResourceUtils.getString(localeBase, "PTCODE"));

        return localeBase;
    }

    public void onCreate(Application app) {
        application = app;
        registerActivityListener(app);
        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(app.getApplicationContext());
        }

        // The executor is installed into ExecutorManager before Router.init, both inside the same
        // task started through the igniter manager.
        final Task2 t = new Task2("RiverRouterInit", 3, true) {
            @Override
            public void execute() {
                ExecutorManager.getInstance().setExecutor(TaskExecutor.getInstance().getExecutorService());
                Router.getInstance().init(app.getApplicationContext());
            }
        };
        // NORM_PRIORITY + 5 is 10, the same as Thread.MAX_PRIORITY.
        t.setThreadPriority(Thread.NORM_PRIORITY + 5);
        SessionHolder.getInstance().getIgniterManager().target(t).start();
        RiverDataMonitor.getInstance().init(app.getApplicationContext());
        // The SDK's own progress dialog and snackbar class names are handed to the monitor after
        // its init.
        Set<String> igoreList = new HashSet<>();
        igoreList.add(SDKProgressDialog.class.getName());
        igoreList.add(SnackBar.class.getName());
        RiverDataMonitor.getInstance().addIgoreUIShowList(igoreList);
    }

    public void onTerminate(Application application) {

    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
        getResources(application, application.getResources());
        LocaleContextHelper.wrap(application.getApplicationContext());
    }

    public void onLowMemory(Application application) {

    }

    public void onTrimMemory(Application application, int level) {

    }

    /**
     * Returns whatever ResourceUtils.forbidFontChange builds from the original resources.
     */
    public Resources getResources(Application application, Resources originResource) {
        Resources resources = ResourceUtils.forbidFontChange(application, originResource);
        return resources;
    }

    private void registerActivityListener(final Application app) {
        // Lifecycle callbacks exist only from API 14; below it nothing is tracked and the current
        // activity stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                    // Only activities ActivityFilter accepts have their launch intent sent to the
                    // deep link handler, but every created activity becomes current.
                    if (ActivityFilter.shouldHandle(activity)) {
                        DeepLinkHandler.handleIntent(activity, activity.getIntent());
                    }
                    mCurrentActivity = activity;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
                    // Only the tracked activity clears the fields, so destroying an older activity
                    // after a newer one resumed leaves the newer one current.
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivity = null;
                        mCurrentActivityInForeground = false;
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                    // Ad platform hooks get every pause and resume, whichever activity is tracked.
                    AdPlatformManager.getInstance().onPause(activity);
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivityInForeground = false;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                    AdPlatformManager.getInstance().onResume(activity);
                    mCurrentActivity = activity;
                    mCurrentActivityInForeground = true;

                    // Foreground is reported only on a resume while the screen is interactive;
                    // with the screen off the flag stays set and a later resume reports it.
                    // Example: launch starts A (count 0, flag set, count 1), A resumes with the
                    // screen on, listeners get onForeground(true) and isLaunch becomes false.
                    if (willSwitchToForeground && isInteractive(activity)) {
                        isForegroundNow = true;
                        LogHelper.d(TAG, "switch to foreground");
                        notifyAppStatusListeners(true, isLaunch);
                        isLaunch = false;
                    }

                    // The flag is cleared only once foreground has been reported, not on every
                    // resume.
                    if (isForegroundNow) {
                        willSwitchToForeground = false;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
                }

                public void onActivityStarted(Activity activity) {
                    LogHelper.i(TAG, "onActivityStarted activity=" + activity);

                    // A start while the count is zero or foreground is not yet reported arms the
                    // report for the next resume.
                    if (foregroundActivityCount == 0 || !isForegroundNow) {
                        willSwitchToForeground = true;
                    }

                    // This start belongs to an activity recreated after an uncounted
                    // configuration-change stop, so skipping the increment leaves the count as it
                    // was before the rotation.
                    if (isChangingConfigActivity) {
                        isChangingConfigActivity = false;
                        return;
                    }

                    foregroundActivityCount++;
                }

                public void onActivityStopped(Activity activity) {
                    LogHelper.i(TAG, "onActivityStopped activity=" + activity);

                    // Not counting this stop keeps a rotation of the only visible activity from
                    // dropping the count to zero and reporting background.
                    if (activity.isChangingConfigurations()) {
                        isChangingConfigActivity = true;
                        return;
                    }

                    foregroundActivityCount--;
                    // Example: with two started activities, stops take the count 2 to 1 to 0, and
                    // only the second stop reports background.
                    if (foregroundActivityCount == 0) {
                        isForegroundNow = false;
                        notifyAppStatusListeners(false, isLaunch);
                    }
                }
            });
        }
    }

    /**
     * Uses isInteractive from API 20 and isScreenOn below it.
     */
    private boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

    private static void notifyAppStatusListeners(boolean isForeground, boolean isLaunch) {
        if (mAppStatusListeners.size() > 0) {
            // Listeners are called in the set's insertion order.
            for (AppStatusListener listener : mAppStatusListeners) {
                if (isForeground) {
                    listener.onForeground(isLaunch);
                } else {
                    listener.onBackground();
                }
            }
        }
    }

    private String getActivityName(final Activity activity) {
        // getCanonicalName returns null for anonymous or local activity classes.
        return activity.getClass().getCanonicalName();
    }

    public static void registerAppStatusListener(final AppStatusListener l) {
        if (l != null) {
            // Null is ignored, and re-adding an equal listener changes nothing.
            mAppStatusListeners.add(l);
        }
    }

    public static void unregisterAppStatusListener(final AppStatusListener l) {
        if (l != null) {
            mAppStatusListeners.remove(l);
        }
    }

    /**
     * 获取SDK生效的{@link Context}
     *
     * @return 可能为空
     */
    public static Context getContext() {
        if (application != null) {
            return application.getApplicationContext();
        } else {
            // Before onCreate has stored the application, the context comes from the tracked
            // activity.
            final Activity currentActivity = getCurrentActivity();
            return currentActivity != null ? currentActivity.getApplicationContext() : null;
        }
    }

    /**
     * 获取SDK生效的{@link Application}
     *
     * @return 可能为空
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * 获取SDK管理的{@link Activity}，如果没有初始化SDK的时候，会返回null
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * current activity is in foreground
     */
    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }

    /**
     * app status listener
     */
    public interface AppStatusListener {

        void onForeground(boolean isLaunch);

        void onBackground();
    }

    public interface SDKLifecycleCallback {

        /**
         * Stage ids for dispatchSDKLifecycleCallbacks, each mapped to one method below.
         */
        int INIT_STAGE = 0x00000001; // sdk初始化完成回调
        int LOGIN_STAGE = 0x00000002; // 登录成功回调
        int LOGOUT_STAGE = 0x00000003; // 登出回调
        int ENTER_SERVER_STAGE = 0x00000004; // 进入服务器回调
        int ON_DESTORY = 0x00000005; // 销毁回调

        void onInit();

        void onLogin();

        void onLogout();

        void onEnterServer();

        void onDestroy();
    }

    public static void registerSDKLifecycleCallbacks(final SDKLifecycleCallback l) {
        if (l != null) {
            sdkLifecycleCallbacks.add(l);
        }
    }

    public static void unregisterSDKLifecycleCallbacks(final SDKLifecycleCallback l) {
        if (l != null) {
            sdkLifecycleCallbacks.remove(l);
        }
    }

    /**
     * Each registered callback gets the one method matching pointId, in registration order, and
     * ids other than the five stages call nothing. Example: dispatchSDKLifecycleCallbacks(3) calls
     * onLogout on every callback.
     */
    public static void dispatchSDKLifecycleCallbacks(int pointId) {
        if (sdkLifecycleCallbacks.isEmpty()) {
            return;
        }
        for (SDKLifecycleCallback l : sdkLifecycleCallbacks) {
            switch (pointId) {
                case SDKLifecycleCallback.ON_DESTORY:
                    l.onDestroy();
                    break;
                case SDKLifecycleCallback.INIT_STAGE:
                    l.onInit();
                    break;
                case SDKLifecycleCallback.LOGIN_STAGE:
                    l.onLogin();
                    break;
                case SDKLifecycleCallback.LOGOUT_STAGE:
                    l.onLogout();
                    break;
                case SDKLifecycleCallback.ENTER_SERVER_STAGE:
                    l.onEnterServer();
                    break;
                default:
                    break;
            }
        }
    }
}
