/*
 * Decides when to show an ad popup for a game event or a TCA action, and records each show. A
 * config is loaded by setPopupConfig or the deprecated fetch and parse pair. Then showPopupByEvent
 * or showPopupByTca filters the ad list by event or action id and time window, and checks the
 * daily count, hour interval, hide days and a five-second in-memory throttle. It then hands off to
 * the subclass through displayPopupInContext. onPopupShown updates the persisted counters, tracks
 * the show, calls displayPopup and may schedule an auto-dismiss that onPopupVisited cancels. The
 * show count, last popup time and hide days persist through SpUtils under one storage name, while
 * the current event, value and action id live on the instance.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.NumberUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.config.HostDRManager;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopupManager {
    private static final String SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";
    public static final String POPUP_WEBVIEW_TAG = "TAG_POPUP_WBVIEW";
    /**
     * In-memory time of the last display request, used only for the five-second throttle; it is
     * separate from the persisted PREF_LAST_POPUP_TIME, which onPopupShown writes.
     */
    private long lastShowTime;

    public static final String SDK_POPUP_KEY = "sdkPopup";

    public static final String ADD_SERVER_EVENT = "add_server";
    public static final String CHECKED_KEY = "checked";
    public static final String DAYS_KEY = "days";
    public static final String POPUP_IDS_KEY = "popupIds";
    public static final String POPUP_EVENT_KEY = "popupEvent";
    public static final String AD_LIST_KEY = "adList";
    public static final String TAG = "PopupManager";
    public static final long SHOW_INTERVAL_MS = 5000;

    private PopupConfig config;
    /**
     * Raw JSON the config was parsed from, kept so getDeliverPopupConfig can rebuild a filtered
     * copy with every other field as received.
     */
    private String configJson;
    /**
     * Event names from loaded ad lists; showPopupByEvent ignores any event not in this set. Only
     * clearConfig empties it, so each config update adds to it.
     */
    private final Set<String> eventNames = new HashSet<>();
    /**
     * Bound to the main looper, so the auto-dismiss runnable runs on the UI thread and
     * onPopupVisited can cancel it from the same queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when a popup is requested and read later by onPopupShown, trackPreloadEvent and
     * getDeliverPopupConfig.
     */
    private String currentEvent;
    private String currentEventValue;
    private String currentTcaActionId;

    /**
     * Called by onPopupShown with the current activity and the loaded config.
     */
    public abstract void displayPopup(Activity activity, PopupConfig config);

    /**
     * Called by both show methods once every check has passed.
     */
    public abstract void displayPopupInContext(Context context, PopupConfig config);

    @Deprecated
    public void parsePopupConfig(String data) {
        if (TextUtils.isEmpty(data)) return;
        try {
            // optString yields an empty string when sdkPopup is missing; Gson turns that into a
            // null config, so no event names are cached.
            String sdkPopupJsonStr = new JSONObject(data).optString(SDK_POPUP_KEY);
            config = GsonHolder.getGson().fromJson(sdkPopupJsonStr, PopupConfig.class);
            this.configJson = sdkPopupJsonStr;
            // 缓存所有可用事件名
            if (config != null && config.getAdInfoList() != null) {
                for (PopupAdInfo adInfo : config.getAdInfoList()) {
                    eventNames.add(adInfo.getEventName());
                }
            }
        } catch (JsonSyntaxException | JSONException e) {
            // A parse failure is only printed; config and configJson keep their previous values
            // because the assignments come after the parse.
            e.printStackTrace();
        }
    }
    /**
     * 获取弹窗请求的公共参数
     */
    public Bundle getCommonParams(){
        // Values are read from the SDK config and user store at call time; the keys match the ones
        // fetchPopupConfig sends.
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String accountRiver = UserInfoStore.getInstance().getLoginAccount();
        String riverUid = UserInfoStore.getInstance().getUserId();
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String roleName = UserInfoStore.getInstance().getRoleName();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("gameId",gameId);
        dataBundle.putString("loginAccount",accountRiver);
        dataBundle.putString("uid",riverUid);
        dataBundle.putString("roleId",roleId);
        dataBundle.putString("roleLevel",roleLevel);
        dataBundle.putString("serverId",serverId);
        dataBundle.putString("roleName",roleName);
        return dataBundle;
    }

    /**
     * 清除弹窗配置
     */
    public void clearConfig(){
        // Persisted counters and the current event fields are left as they are.
        config = null;
        configJson = null;
        eventNames.clear();
    }

    /**
     * 更新弹窗配置
     */
    public void updatePopupConfig(JSONObject getData){
        // Unlike parsePopupConfig, the whole object is the popup config, with no sdkPopup wrapper.
        // A null argument is not caught here, so setPopupConfig checks for null first.
        try {
            String sdkPopupJsonStr = getData.toString();
            config = GsonHolder.getGson().fromJson(sdkPopupJsonStr, PopupConfig.class);
            this.configJson = sdkPopupJsonStr;
            // 缓存所有可用事件名
            if (config != null && config.getAdInfoList() != null) {
                for (PopupAdInfo adInfo : config.getAdInfoList()) {
                    eventNames.add(adInfo.getEventName());
                }
            }
        }catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告弹窗配置
     */
    @Deprecated
    public void fetchPopupConfig(Activity activity) {
        // Posts the user and role fields to the enterServer path. On a result of 1 it loads the
        // data field as config, zeroes a stale show count and tries the add_server event right
        // away.
        Context appContext = activity.getApplicationContext();
        LogHelper.i(TAG, "getPopupConfig");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String accountRiver = UserInfoStore.getInstance().getLoginAccount();
        String riverUid = UserInfoStore.getInstance().getUserId();
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String roleName = UserInfoStore.getInstance().getRoleName();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("gameId", gameId);
        dataBundle.putString("loginAccount",accountRiver);
        dataBundle.putString("uid",riverUid);
        dataBundle.putString("roleId",roleId);
        dataBundle.putString("roleLevel",roleLevel);
        dataBundle.putString("serverId",serverId);
        dataBundle.putString("roleName",roleName);
        RequestEntity entity = RequestEntity.obtain(dataBundle);
        String configUrl = HostDRManager.getInstance().getUrl(7, "sdkInit/enterServer");
        ResultCallback4<JSONObject> callback4 = new ResultCallback4<JSONObject>() {

            @Override
            public void callbackError(String s) {
                LogHelper.e(TAG, "getPopupConfig error :" + s);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getPopupConfig callbackSuccess result:" + (result == null ? "null" : result.toString()));
                // A null result, or any result other than 1, leaves the current config unchanged.
                if (result != null) {
                    if (result.optInt("result") == 1) {
                        String data = result.optString("data");
                        parsePopupConfig(data);
                        resetShowNumIfInvalid(appContext);
                        showPopupByEvent(activity, ADD_SERVER_EVENT);
                    } else {
                        LogHelper.i(TAG, "getPopupConfig Success,But inVaild!");
                    }
                }
            }
        };
        DoRequestUtil.getInstance().postWithProgress(appContext, configUrl, entity, false, callback4);
    }

    /**
     * Rebuilds the stored JSON with adList narrowed to the ads that match currentEvent or
     * currentTcaActionId and are inside their time window. For example, with three ads of which
     * one matches, the result holds that one ad plus all other stored fields. Any exception, such
     * as a missing adList key, gives an empty string.
     */
    public String getDeliverPopupConfig() {
        try {
            JSONObject deliverConfig = new JSONObject(configJson);
            JSONArray adListArray = deliverConfig.getJSONArray(AD_LIST_KEY);
            List<JSONObject> deliverAdList = new ArrayList<>();
            for (int i = 0; i < adListArray.length(); i++) {
                JSONObject ad = adListArray.getJSONObject(i);
                // Each ad is parsed only to test the match; the original JSON object is what gets
                // kept.
                PopupAdInfo adInfo = GsonHolder.getGson().fromJson(ad.toString(), PopupAdInfo.class);
                if (isAdMatching(currentEvent, currentTcaActionId, adInfo)) {
                    deliverAdList.add(ad);
                }
            }
            deliverConfig.put(AD_LIST_KEY, new JSONArray(deliverAdList));
            LogHelper.d(TAG, "deliverPopupConfig=" + deliverConfig.toString());
            return deliverConfig.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getShowNumInDay(Context context){
       return SpUtils.getInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }
    private long getLastPopupTime(Context context){
        return SpUtils.getLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", 0L);
    }

    public void saveShowNumInDay(Context context, int num){
        SpUtils.putInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", num);
    }

    /**
     * Returns true when any of three persisted limits blocks a show: the daily count has reached
     * maxTimesInDay, fewer whole hours than showInterval have passed since the last popup, or a
     * hide period is still running. A count from an earlier day is zeroed first.
     */
    private boolean isPopupLimited(Context context){
        resetShowNumIfInvalid(context);
        // This local hides the field and holds the persisted time from onPopupShown; it is 0 when
        // none was stored, which makes both elapsed-time checks pass.
        long lastShowTime = getLastPopupTime(context);
        long nowMillis = System.currentTimeMillis();
        // Division truncates: 3 h 50 min since the last popup gives 3, so a showInterval of 4
        // still blocks.
        int intervalHours = (int) ((nowMillis - lastShowTime)/(60*60*1000));
        if (getShowNumInDay(context) >= config.getMaxTimesInDay()) {
            LogHelper.i(TAG, "show nums has reached the limit");
            return true;
        }
        if (intervalHours < config.getShowInterval()){
            LogHelper.i(TAG, "last popup time is during the limit interval time.");
            return true;
        }
        int hidedDays = getHideDays(context);
        // The hide period counts from the last popup time: 2 days is 2 * 24 * 3600 * 1000 =
        // 172,800,000 ms. The 60L keeps the product in long arithmetic.
        if (hidedDays > 0 && (nowMillis - lastShowTime) < hidedDays * 60L * 60 * 1000 * 24){
            return true;
        }
        return false;
    }

    /**
     * Called at the start of each limit check, by setPopupConfig and by the fetch callback, so a
     * count from an earlier day does not block today's popups.
     */
    private void resetShowNumIfInvalid(Context context){
        long lastPopupTime = getLastPopupTime(context);
        // With no positive last popup time, or one from an earlier day, the stored count is
        // treated as stale and zeroed.
        if (!NumberUtils.isPositive(lastPopupTime) || !isSameDay(lastPopupTime, System.currentTimeMillis())) {
            saveShowNumInDay(context,0);
        }
    }

    /**
     * Compares calendar year and day of year in the default time zone, so 23:59 and 00:01 the next
     * day are different days though only two minutes apart.
     */
    private static boolean isSameDay(long first, long second) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(first);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(second);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
    /**
     * Starts from 1 when no popup time is stored, whatever count is saved. A day change is not
     * checked here; on the show paths isPopupLimited has already zeroed a stale count.
     * onPopupShown calls this before saving the new time, so the check sees the previous popup
     * time.
     */
    private void incrementShowNum(Context context){
        long lastPopupTime = getLastPopupTime(context);
        int todayShowNum = 1;
        if (NumberUtils.isPositive(lastPopupTime)) {
            todayShowNum = getShowNumInDay(context) + 1;
        }
        saveShowNumInDay(context, todayShowNum);
    }

    /**
     * A null config clears the in-memory config and event names; otherwise the new config is
     * loaded and a stale daily count is zeroed.
     */
    public void setPopupConfig(Activity activity, JSONObject popupConfig){
        LogHelper.d(TAG, "setPopupConfig activity="+activity+" data="+popupConfig);
        if (popupConfig == null) {
            clearConfig();
            return;
        }
        updatePopupConfig(popupConfig);
        resetShowNumIfInvalid(activity.getApplicationContext());
    }

    /**
     * Opens the intent as a transparent webview page without a toolbar, tagged as the popup and
     * marked as preloaded. It does so only when the activity passed in is the current one, so the
     * popup is not started on top of another screen.
     */
    public static void showWebviewPopup(Activity context, Intent webviewIntent, String url) {
        if (webviewIntent == null) {
            LogHelper.w(TAG, "webviewIntent is Null. cant show popup window!");
            return;
        }

        if (RiverSDKApplicationProxy.getCurrentActivity() != context) {
            LogHelper.w(TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }
        WebviewOptions options = new WebviewOptions();
        options.setTransparent(true);
        options.setBackToFinish(true);
        options.setHideToolbar(true);
        options.setExitAnimId(ResourceUtils.getAnimId(context,"r1_webview_hide_anim"));

        Bundle bundle = new Bundle();
        bundle.putParcelable("WEBVIEW_OPTIONS",options);
        bundle.putString("URL",url);
        webviewIntent.putExtras(bundle);
        webviewIntent.putExtra("URL_PRELOADED", true);
        webviewIntent.putExtra("WEBVIEW_TAG", POPUP_WEBVIEW_TAG);
        context.startActivity(webviewIntent);
        context.overridePendingTransition(ResourceUtils.getAnimId(context,"r1_webview_enter_anim"), ResourceUtils.getAnimId(context,"r1_webview_hide_anim"));
    }

    /**
     * Event path, used only when the config is not in TCA mode. Checks run in order: mode and
     * event cache, ad list and popup link, persisted limits, event and time match, then the
     * five-second throttle. Two calls for a cached event 3 s apart both pass the persisted checks
     * if the first popup has not been shown yet, and the second stops at the throttle.
     */
    public void showPopupByEvent(Activity activity, String event) {
        if (config == null || config.isTcaMode() || event == null) return;
        if (!eventNames.contains(event)) return;

        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(config.getPopupLink())) {
            return;
        }
        // 检查弹出次数、间隔与隐藏天数限制
        if (isPopupLimited(activity)) {
            return;
        }

        // An empty action id makes isAdMatching compare by event name.
        List<PopupAdInfo> matchedAds = findMatchingAds(event, "");
        if (matchedAds.isEmpty()) {
            LogHelper.w(TAG, "no match advertisement!");
            return;
        }
        long now = System.currentTimeMillis();
        // lastShowTime starts at 0, so the first request on an instance is never throttled.
        if (now - lastShowTime < SHOW_INTERVAL_MS) {
            return;
        }
        // Set before the display call, because onPopupShown and getDeliverPopupConfig read it
        // later.
        currentEvent = event;
        trackPreloadEvent(event, matchedAds);
        displayPopupInContext(activity, config);
        // Taken after the display call returns, so the five-second window starts once the request
        // is handed off.
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * TCA path, used only when the config is in TCA mode, and it skips the event-name cache. Ads
     * are matched by tcaActionId and the event is not compared, but it must be non-empty, since
     * findMatchingAds returns nothing for an empty event.
     */
    public void showPopupByTca(Activity activity, String tcaActionId, String event, String eventValue) {
        if (config == null || !config.isTcaMode() || tcaActionId == null) return;

        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(config.getPopupLink())) {
            return;
        }
        // 检查弹出次数、间隔与隐藏天数限制
        if (isPopupLimited(activity)) {
            return;
        }

        List<PopupAdInfo> matchedAds = findMatchingAds(event, tcaActionId);
        if (matchedAds.isEmpty()) {
            LogHelper.w(TAG, "no match advertisement!");
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastShowTime < SHOW_INTERVAL_MS) {
            return;
        }
        // All three are stored so tracking and getDeliverPopupConfig match by action id later.
        currentEvent = event;
        currentEventValue = eventValue;
        currentTcaActionId = tcaActionId;
        trackPreloadEvent(event, matchedAds);
        displayPopupInContext(activity, config);
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * Sends the preload tracking event with the event, the optional value and action id, and the
     * matched popup ids joined by |.
     */
    private void trackPreloadEvent(String event, List<PopupAdInfo> matchedAds) {
        Map<String, Object> params = new HashMap<>();
        params.put(POPUP_EVENT_KEY, event);
        if (StringUtils.isNotEmpty(currentEventValue)) {
            params.put("popupEventValue", currentEventValue);
        }
        if (StringUtils.isNotEmpty(currentTcaActionId)) {
            params.put("popupTcaActionId", currentTcaActionId);
        }
        params.put(POPUP_IDS_KEY, joinPopupIds(matchedAds));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", params);
    }

    /**
     * Joins ids with |: ids 12 and 34 give "12|34", a single id gives just that id, and a null or
     * empty list gives an empty string.
     */
    private String joinPopupIds(List<PopupAdInfo> adInfos) {
        if (adInfos ==null || adInfos.isEmpty()) return "";
        StringBuilder popupIds = new StringBuilder();
        popupIds.append(adInfos.get(0).getPopupId());
        if (adInfos.size() > 1) {
            for (int i = 1; i < adInfos.size(); i++) {
                popupIds.append("|").append(adInfos.get(i).getPopupId());
            }
        }
        return popupIds.toString();
    }

    /**
     * Filters the current config's ad list with isAdMatching. An empty event returns an empty list
     * even when an action id is given. Config and its ad list must be non-null before this runs.
     */
    private List<PopupAdInfo> findMatchingAds(String event, String tcaActionId) {
        List<PopupAdInfo> matchedAds = new ArrayList<>();
        if (TextUtils.isEmpty(event)) return matchedAds;
        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        for (PopupAdInfo adInfo : adInfoList) {
            if (isAdMatching(event, tcaActionId, adInfo)) {
                matchedAds.add(adInfo);
            }
        }
        return matchedAds;
    }

    /**
     * A non-empty action id takes precedence, and the event is then ignored. Both window ends are
     * exclusive: with start 1000 and end 2000, now 1500 matches but 1000 and 2000 do not.
     */
    private boolean isAdMatching(String event, String tcaActionId, PopupAdInfo adInfo) {
        long now = System.currentTimeMillis();
        boolean isInTimeRange = now > adInfo.getAdStartTime() && now < adInfo.getAdEndTime();
        if (StringUtils.isNotEmpty(tcaActionId)) {
            return tcaActionId.equals(adInfo.getTcaActionId()) && isInTimeRange;
        }
        return event.equals(adInfo.getEventName()) && isInTimeRange;
    }

    /**
     * Records a completed show, then hands the popup to the subclass. The increment must come
     * before saveLastPopupTime because incrementShowNum reads the previous time. Hide days return
     * to 0 so an earlier hide period does not carry past this show.
     */
    public void onPopupShown(Context context, SDKWebView webView) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        incrementShowNum(context);
        saveHideDays(context,0);
        saveLastPopupTime(context,System.currentTimeMillis());
        Map<String,Object> dataMap = new HashMap<>();
        dataMap.put(POPUP_EVENT_KEY, currentEvent);
        if (StringUtils.isNotEmpty(currentEventValue)) {
            dataMap.put("popupEventValue", currentEventValue);
        }
        if (StringUtils.isNotEmpty(currentTcaActionId)) {
            dataMap.put("popupTcaActionId", currentTcaActionId);
        }
        // Matching is recomputed now, so an ad whose window closed after the request is left out
        // of the ids.
        String popupIds = joinPopupIds(findMatchingAds(currentEvent, currentTcaActionId));
        dataMap.put(POPUP_IDS_KEY, popupIds);
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", dataMap);
        displayPopup(RiverSDKApplicationProxy.getCurrentActivity(), config);
        // autoDismiss is in seconds: a value of 8 schedules the close after 8000 ms.
        // onPopupVisited removes this callback if a visit comes first.
        if (config.getAutoDismiss() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // warn: 要使用getBaseContext
                    MutableContextWrapper contextWrapper = ((MutableContextWrapper) webView.getContext());
                    if (ActivityUtils.isActivityAlive(contextWrapper)) {
                        ((Activity) contextWrapper.getBaseContext()).finish();
                    }
                }
            }, config.getAutoDismiss() * 1000);
        }
    }

    /**
     * Parses the given JSON into a map for the visit event, then cancels every pending callback on
     * the handler, including the auto-dismiss. Malformed JSON is printed and skips both steps.
     */
    public void onPopupVisited(String dataStr) {
        try {
            Map<String, Object> dataMap = GsonHolder.getGson().fromJson(dataStr, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", dataMap);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks the choice only when checked, but always stores days, so an unchecked call with 0
     * ends any hide period. With days set to 3, isPopupLimited blocks popups until 72 hours after
     * the last popup time.
     */
    public void hidePopupForDays(Context context, boolean checked, int days, String popupIds, String popupEvent) {
        if (checked) {
            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put("show_times_in_a_day", getShowNumInDay(context));
            dataMap.put("hide_days", days);
            dataMap.put(POPUP_IDS_KEY, popupIds);
            dataMap.put(POPUP_EVENT_KEY, popupEvent);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", dataMap);
        }
        saveHideDays(context, days);
    }

    private void saveLastPopupTime(Context context, long mills){
        SpUtils.putLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", mills);
    }

    public void saveHideDays(Context context, int days){
        SpUtils.putInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", days);
    }

    public int getHideDays(Context context){
        return SpUtils.getInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", 0);
    }
}
