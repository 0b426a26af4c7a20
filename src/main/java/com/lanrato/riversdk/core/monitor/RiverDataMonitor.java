/*
 * A single eagerly built instance turns SDK calls into analytics events. Each public track method
 * builds a string-keyed map from its arguments, using small helpers for failure, purchase and
 * social data, picks one of the four type constants, and hands the event to the shared
 * TrackEventHandler through trackEvent. One of the init methods must run first: until a handler
 * exists, every track method throws IllegalStateException, while hasReportedEvent just returns
 * false. The login and purchase methods also open and close named flows from FlowTrackManager
 * around their events.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.analytics.RiverUnionAnalytics;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.attribution.AdjustEventManager;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.SDKEventInterceptor;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.RecordEventListener;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's event tracking. The first init sets the analytics pipeline going (listeners, targets,
 * the interceptor that adds the common params); the handler given to init sends each event. SDK
 * events are typed: custom_sdk_func (what the SDK did), custom_sdk_ui (what the player saw or
 * tapped), custom_sdk_failed (what went wrong) and custom_sdk_statistics. A login or purchase
 * call starts its flow and its end closes it, so the events between carry the flow's id.
 */
public class RiverDataMonitor {

    private static final String FUNC = "custom_sdk_func";
    private static final String UI = "custom_sdk_ui";
    private static final String FAILED = "custom_sdk_failed";
    private static final String STATISTICS = "custom_sdk_statistics";

    private static final RiverDataMonitor instance = new RiverDataMonitor();

    /**
     * Generated once when the class loads, so it stays the same for the whole process.
     */
    private final String playId = UUID.randomUUID().toString();
    /**
     * Holds fully qualified class names, because trackViewClick compares them with
     * getClass().getName(); a simple class name here never matches.
     */
    private final Set<String> ignoreUIShowList = new HashSet<>();
    /**
     * A non-null value marks init as done and is also the context passed to EventDao.
     */
    private Context context;
    /**
     * Stays null until an init method runs; handler() relies on this to reject early calls.
     */
    private TrackEventHandler handler;
    private String gameVersion = "";

    public static RiverDataMonitor getInstance() {
        return instance;
    }

    /** Sets the pipeline going once; events then go through a handler that only sends them. */
    public synchronized void init(Context context) {
        // A repeat call returns here, so listeners, targets and the interceptor are registered
        // only once and the first context is kept.
        if (this.context != null) {
            return;
        }
        // Keeps the application context rather than the given one, so this process-wide singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The explicit type argument makes the result a List<TrackListener>, which is the type
        // RiverUnionAnalytics.init takes here.
        List<TrackListener> listeners = Arrays.<TrackListener>asList(
                new RecordEventListener(this.context), new FirebaseConditionEventListener());
        List<AnalyticsTarget> targets = Arrays.asList(
                AnalyticsProvider.FIREBASE, AnalyticsProvider.APPSFLYER, AnalyticsProvider.ADJUST);
        RiverUnionAnalytics.getInstance().init(this.context, listeners, targets);
        RiverUnionAnalytics.getInstance().setEventInterceptor(new SDKEventInterceptor());
        StageIdFinder.getInstance().init();
        AdjustEventManager.getInstance().init(this.context);
        // A default handler is made only if none exists, so a handler installed earlier is not
        // replaced by a later init(Context).
        if (handler == null) {
            handler = new TrackEventHandler(this.context) {
            };
        }
    }

    /** As init(Context), with the handler that sends the events from now on. */
    public synchronized void init(Context context, TrackEventHandler trackEventHandler) {
        // Both methods are synchronized on the same monitor, and the lock is reentrant, so this
        // nested call does not block.
        init(context);
        // This is set even when init(context) returned early, so calling this overload again swaps
        // the handler at any time.
        handler = trackEventHandler;
    }

    public void addIgoreUIShowList(Set<String> classNames) {
        ignoreUIShowList.addAll(classNames);
    }

    /** One id per start of the app, sent with every event. */
    public String getPlayId() {
        return playId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /** True once an event of this name has gone through the pipeline on this install. */
    public boolean hasReportedEvent(String eventName) {
        // Returns false before init instead of throwing as the track methods do.
        return context != null && EventDao.getInstance().hasReportedEvent(context, eventName);
    }

    private TrackEventHandler handler() {
        if (handler == null) {
            // Every trackEvent path ends here, so calling any track method before init fails at
            // once.
            throw new IllegalStateException("RiverDataMonitor is not initialised");
        }
        return handler;
    }

    public void trackEvent(String eventType, String eventName) {
        handler().trackEvent(eventType, eventName);
    }

    public void trackEvent(String eventType, String eventName, Map<String, ? extends Object> data) {
        // Copying into a HashMap of Object values gives the handler the map type it takes and
        // leaves the caller's map untouched; a null map is passed on as null.
        handler().trackEvent(eventType, eventName, data == null ? null : new HashMap<String, Object>(data));
    }

    public void trackEvent(String eventName, Map<String, ? extends Object> data) {
        handler().trackEvent(eventName, data == null ? null : new HashMap<String, Object>(data));
    }

    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        handler().trackGameEvent(eventType, eventName, eventValue);
    }

    public void trackNetErrorEvent(String eventType, String eventName, String url, String error) {
        // Blacklisted URLs produce no event at all, not even a trimmed one.
        if (TrackEventHandler.isBlackListUrl(url)) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("msg", error);
        // The map goes through TrackEventUtil.handleMsg, the same step failure() applies, before
        // it is sent.
        TrackEventUtil.handleMsg(data);
        trackEvent(eventType, eventName, data);
    }

    /** A tap on a view of an SDK dialog, view or activity, named by the view's id. */
    public void trackViewClick(Object owner, View view) {
        // An owner whose class name is in the ignore list produces no click event.
        if (owner == null || view == null || ignoreUIShowList.contains(owner.getClass().getName())) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("page", owner.getClass().getSimpleName());
        data.put("button", viewIdName(view));
        // For example, an Activity owner gives "activity", a Dialog gives "dialog", and a View or
        // any other object gives "view".
        data.put("pageType", owner instanceof Activity ? "activity" : owner instanceof Dialog ? "dialog" : "view");
        trackEvent(UI, "click", data);
    }

    public void trackSDKInit() {
        trackEvent(FUNC, "sdk_init");
    }

    public void trackCallLogin(String loginType) {
        // The flow is started before call_login is sent. The success and failure methods send
        // their event before finishFlow, so both boundary events are sent while the flow is open.
        flow("login").startFlow(null);
        trackEvent(FUNC, "call_login", single("loginType", loginType));
    }

    public void trackLoginCallback(Map<String, ? extends Object> result) {
        trackEvent(FUNC, "login_callback", result);
    }

    public void trackLoginSuccess(Map<String, ? extends Object> result) {
        trackEvent(FUNC, "login_success", result);
        flow("login").finishFlow();
    }

    public void trackLoginStatus(String status, Map<String, ? extends Object> data) {
        // The status becomes part of the name; for example, "cancel" sends "login_cancel".
        trackEvent(FUNC, "login_" + status, data);
    }

    public void trackLoginFailed(UserType userType, int code, String failInfo) {
        trackLoginFailed(userType, "", code, failInfo);
    }

    public void trackLoginFailed(UserType userType, String stage, int code, String failInfo) {
        Map<String, Object> data = failure(code, failInfo);
        data.put("loginType", CallLoginType.get(userType));
        data.put("stage", stage);
        trackEvent(FAILED, "login", data);
        // A failure closes the login flow just as a success does.
        flow("login").finishFlow();
    }

    public void trackRegisterFailed(int code, String failInfo) {
        trackEvent(FAILED, "register", failure(code, failInfo));
    }

    public void trackSDKRegister(UserType userType) {
        trackEvent(FUNC, "register", single("loginType", CallLoginType.get(userType)));
    }

    public void trackUseLoginCache(String loginType, Map<String, ? extends Object> data) {
        // Working on a copy means the put below never changes the caller's map. A null map gives
        // an event holding only loginType.
        Map<String, Object> event = data == null ? new HashMap<String, Object>() : new HashMap<String, Object>(data);
        event.put("loginType", loginType);
        trackEvent(FUNC, "use_login_cache", event);
    }

    public void trackCallBind(String bindType) {
        trackEvent(FUNC, "call_bind", single("bindType", bindType));
    }

    public void trackBindCallback(Map<String, ? extends Object> result) {
        trackEvent(FUNC, "bind_callback", result);
    }

    public void trackUserCenter(String action) {
        trackEvent(UI, "user_center", single("action", action));
    }

    public void trackAddServer(RoleData roleData) {
        Map<String, Object> data = new HashMap<>();
        TrackEventUtil.addRoleDataParams(roleData, data);
        trackEvent(FUNC, "add_server", data);
    }

    public void trackCreateCharacterFailed(RoleData roleData, int code, String failInfo) {
        Map<String, Object> data = failure(code, failInfo);
        TrackEventUtil.addRoleDataParams(roleData, data);
        trackEvent(FAILED, "create_character", data);
    }

    public void trackShare(SocialType socialType, String shareTag) {
        trackEvent(FUNC, "share", social(socialType, shareTag));
    }

    public void trackInvite(SocialType socialType, String inviteTag) {
        trackEvent(FUNC, "invite", social(socialType, inviteTag));
    }

    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        // Unlike login, the purchase flow starts with the PurchaseInfo as its argument.
        flow("purchase").startFlow(purchaseInfo);
        trackEvent(FUNC, "call_purchase", purchase(purchaseInfo));
    }

    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String platformType) {
        Map<String, Object> data = purchase(purchaseInfo);
        data.put("platform", platformType);
        trackEvent(FUNC, "concrete_purchase", data);
    }

    public void trackPurchaseSuccess(PurchaseInfo purchaseInfo) {
        trackEvent(FUNC, "purchase_success", purchase(purchaseInfo));
        flow("purchase").finishFlow();
    }

    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        trackEvent(FUNC, "first_purchase", purchase(purchaseInfo));
    }

    public void trackPurchaseStatus(String status, Map<String, ? extends Object> data) {
        trackEvent(FUNC, "purchase_" + status, data);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, ? extends Object> extraInfo) {
        Map<String, Object> data = purchase(purchaseInfo);
        // This is added after the purchase params, so an extraInfo key replaces a purchase param
        // with the same name.
        if (extraInfo != null) {
            data.putAll(extraInfo);
        }
        TrackEventUtil.handleMsg(data);
        trackEvent(FAILED, "purchase", data);
        flow("purchase").finishFlow();
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, ? extends Object> extraInfo) {
        // String.valueOf turns a null platform into "null". The extra map is a copy, so the
        // caller's map is not changed.
        Map<String, Object> data = extraInfo == null ? new HashMap<String, Object>() : new HashMap<String, Object>(extraInfo);
        data.put("platform", String.valueOf(platform));
        trackPurchaseFailed(purchaseInfo, data);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String failInfo) {
        // The code and message map from failure() becomes the extra info, so the final event
        // carries purchase params plus code, msg and platform.
        trackPurchaseFailed(purchaseInfo, platform, failure(code, failInfo));
    }

    public void trackNDollars(float dollars) {
        // The value is sent as text; for example, 4.99f gives "4.99".
        trackEvent(STATISTICS, "n_dollars", single("dollars", String.valueOf(dollars)));
    }

    public void trackUserActiveDays(int days) {
        trackEvent(STATISTICS, "active_days", single("days", String.valueOf(days)));
    }

    public void trackWebLoadError(String url, String failInfo, int failCode) {
        Map<String, Object> data = failure(failCode, failInfo);
        data.put("url", url);
        trackEvent(FAILED, "web_load", data);
    }

    public void trackWebLoadTime(Map<String, ? extends Object> data) {
        trackEvent(STATISTICS, "web_load_time", data);
    }

    @SuppressWarnings("unchecked")
    private static FlowTrack<Object> flow(String name) {
        return FlowTrackManager.getFlowTrack(name);
    }

    private static String viewIdName(View view) {
        // A view with no id gets an empty name without a resource lookup.
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            // An id that is not a resource entry, such as one set in code, throws
            // NotFoundException, and the catch below turns that into "".
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    private static Map<String, Object> failure(int code, String failInfo) {
        Map<String, Object> data = new HashMap<>();
        // The code is sent as text; for example, 403 becomes "403".
        data.put("code", String.valueOf(code));
        data.put("msg", failInfo);
        TrackEventUtil.handleMsg(data);
        return data;
    }

    private static Map<String, Object> social(SocialType socialType, String tag) {
        // A null social type is sent as the text "null".
        Map<String, Object> data = single("socialType", String.valueOf(socialType));
        data.put("tag", tag);
        return data;
    }

    private static Map<String, Object> purchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> data = new HashMap<>();
        // A null PurchaseInfo yields an empty map, so callers can still add keys to it.
        if (purchaseInfo != null) {
            TrackEventUtil.addPurchaseParams(purchaseInfo, data);
        }
        return data;
    }
}
