/*
 * A process-wide singleton that holds the in-app rating prompt configuration, keeps it in shared
 * preferences and decides when GameReviewDialog appears. A config arrives through
 * setSDKReviewConfig or the older network fetch in getSDKReviewConfig; Gson parses it into
 * ReviewConfig, the result is cached in a field, and the raw JSON is stored so getReviewConfig can
 * reload it lazily after a restart. There are two entry points for showing the dialog:
 * tcaShowReviewDialog serves configs flagged tca, and checkShowReviewDialog serves event-threshold
 * configs and records each event name once the dialog has been shown for it. Both share the
 * in-memory showStatus flag. reportReviewDialogShow posts show events to the server.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.annotations.EventTrack;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;
import com.lanrato.riversdk.config.HostDRManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewManager {

    public static final String TAG = GameReviewManager.class.getSimpleName();

    /**
     * Shared preferences file that holds the PREF_REVIEW_CONFIG string and one boolean per event
     * name that has already shown the dialog.
     */
    private static final String RIVERSDK_REVIEW_SP_STORAGE = "RIVERSDK_REVIEW_SP_STORAGE";

    /**
     * In memory only: set after any dialog is shown and reset only by removeLocalConfig, so it
     * also clears when the process restarts.
     */
    private boolean showStatus = false;

    /**
     * Cached parsed config; null means it is either not loaded yet or cleared, and getReviewConfig
     * then reloads it from preferences.
     */
    private ReviewConfig reviewConfig;

    /**
     * Kept only for callers to fetch through getReviewDialogListener; this class never calls it
     * itself.
     */
    private ReviewDialogListener mListener;

    private GameReviewManager(){}

    private static volatile GameReviewManager instance = null;

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static GameReviewManager getInstance(){

        if(instance == null){
            synchronized(GameReviewManager.class){
                if(instance == null){
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String target);
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.mListener = listener;
    }

    public ReviewDialogListener getReviewDialogListener() {
        return this.mListener;
    }

    /**
     * These identifiers are the same ones the request methods below build inline, returned here
     * for callers that send the request themselves.
     */
    public Bundle getSDKReviewConfigParams(){
        SDKInformation deviceInfo = SDKInformation.getInstance();
        String productId = deviceInfo.getConfigMap().getStringData("PRODUCTID");
        String account = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();

        Bundle params = new Bundle();
        params.putString("userId", userId);
        params.putString("gameId", productId);
        params.putString("devicePlate", "android");
        params.putString("loginAccount", account);

        return params;
    }

    public void setSDKReviewConfig(Context context, JSONObject scoreData) {
        LogHelper.d(TAG, "setSDKReviewConfig context="+context + " scoreData="+scoreData);
        if (scoreData == null) {
            return;
        }

        // On Huawei, DMM and Samsung the data is ignored, and any cached or stored config stays as
        // it was.
        PlatformInfo.Platform channel = SDKInformation.getInstance().getPlatform();
        switch (channel) {
            case HUAWEI:
            case DMM:
            case SAMSUNG:
                break;
            default:
                // The whole scoreData object is serialized and stored, so the stored string has
                // exactly the shape parseReviewConfig reads back.
                String reviewConfig = scoreData.toString();
                this.reviewConfig = parseReviewConfig(reviewConfig);
                // A config that fails to parse or fails isValid clears the cache, the stored
                // string and the show flag.
                if (this.reviewConfig == null || !this.reviewConfig.isValid()) {
                    removeLocalConfig(context);
                    LogHelper.i(TAG, "get Review Config Success,But invalid! remove config!");
                } else {
                    setLocalConfig(context, reviewConfig);
                }
                break;
        }

    }

    @Deprecated
    public void getSDKReviewConfig(Activity activity) {
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "requestReviewConfig");
        SDKInformation deviceInfo = SDKInformation.getInstance();
        // Only Huawei and DMM skip the request on this path.
        switch (deviceInfo.getPlatform()) {
            case HUAWEI:
            case DMM:
                //不请求配置文件
                break;
            default:
                String productId = deviceInfo.getConfigMap().getStringData("PRODUCTID");
                String account = UserInfoStore.getInstance().getLoginAccount();
                String userId = UserInfoStore.getInstance().getUserId();
                Bundle params = new Bundle();
                params.putString("userId", userId);
                params.putString("gameId", productId);
                params.putString("devicePlate", "android");
                params.putString("loginAccount", account);
                RequestEntity entity = RequestEntity.obtain(params);
                String url = HostDRManager.getInstance().getUrl(7, "appScore/basic");

                ResultCallback4<JSONObject> reviewConfigCallback = new ResultCallback4<JSONObject>() {
                    @Override
                    @EventTrack(key = "app_score_config", eventName = "custom_net_error")
                    public void callbackError(String error) {
                        RiverDataMonitor.getInstance().trackNetErrorEvent("custom_net_error", "app_score_config", "", error);
                        LogHelper.e(TAG, "requestSDKConfig error :" + error);
                    }

                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + StringUtils.toLogString(result));
                        if (result == null) {
                            return;
                        }

                        // A result of 1 caches and stores the data field; validity is not checked
                        // here, so isValid is applied later in the show methods.
                        int resultCode = result.optInt("result");
                        String reviewConfig = result.optString("data");
                        //解析成功的情况，才去更新评分的配置文件
                        if (resultCode == 1) {
                            GameReviewManager.this.reviewConfig = parseReviewConfig(reviewConfig);
                            setLocalConfig(context, reviewConfig);
                        } else {
                            removeLocalConfig(context);
                            LogHelper.i(TAG, "get Review Config Success,But inVaild! remove config!");
                        }
                    }
                };
                DoRequestUtil net = DoRequestUtil.getInstance();
                net.postWithProgress(context, url, entity, false, reviewConfigCallback);
                break;
        }
    }

    /**
     * Resets the cache, the show flag and the stored string; the per-event shown flags in the same
     * file are kept.
     */
    public void removeLocalConfig(Context context) {
        reviewConfig = null;
        setShowStatus(false);
        SpUtils.remove(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG");
    }

    private void setLocalConfig(Context context, String reviewConfig) {
        SpUtils.put(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", reviewConfig);
    }

    private String getLocalConfig(Context context) {
        // The empty default makes parseReviewConfig return null when nothing has been stored.
        return SpUtils.getString(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", "");
    }


    public void tcaShowReviewDialog(Activity activity, String reportEvent, String reportValue) {
        LogHelper.d(TAG, "tcaShowReviewDialog activity="+activity
                + " eventName="+reportEvent
                + " eventValue="+reportValue);
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        ReviewConfig config = getReviewConfig(context);
        // A tca config does no event matching and keeps no per-event record, so any call shows the
        // dialog as long as none has been shown in this process.
        if (config != null && config.isValid() && config.isTca()) {
            ReviewContent content = config.getData();

            if (content != null && !isShowing() && content.getShowInfo() != null){
                new GameReviewDialog(activity, new DialogParams(content, content.getShowInfo(), reportEvent, reportValue))
                        .show();
                setShowStatus(true);
            }
        }
    }

    public void checkShowReviewDialog(Activity activity, String eventName, String eventValue) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        ReviewConfig config = getReviewConfig(context);

        if(config != null && config.isValid() && !config.isTca()){
            ReviewContent content = config.getData();

            // Order of checks: the event must reach the configured threshold, then the stored
            // per-event record must be absent, and only then is the dialog shown and recorded.
            if (content != null && !isShowing() && isNeedShow(content, eventName, eventValue)) {
                // Because the record is persisted, each event name can trigger the dialog at most
                // once, even across restarts.
                if (isRecord(context, eventName)) {
                    return;
                }

                // Without showInfo nothing is shown, and the event is not recorded either.
                if (content != null && content.getShowInfo() != null){
                    new GameReviewDialog(activity, new DialogParams(content, content.getShowInfo(), eventName, eventValue))
                            .show();
                    setShowStatus(true);
                    logEventbyShow(context, eventName);
                }
            }
        }
    }

    private boolean isRecord(Context context, String reportEvent) {
        return getEventRecord(context, reportEvent);
    }

    private void logEventbyShow(Context context, String reportEvent) {
        SpUtils.put(context, RIVERSDK_REVIEW_SP_STORAGE, reportEvent, true);
    }

    private boolean getEventRecord(Context context, String reportEvent) {
        return SpUtils.getBoolean(context, RIVERSDK_REVIEW_SP_STORAGE, reportEvent, false);
    }


    /**
     * activity must be non-null because it is dereferenced at once; the response is only logged
     * and changes no state.
     */
    public void reportReviewDialogShow(Activity activity, String eventName, String eventValue) {
        Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "reportReviewDialogShow");
        SDKInformation deviceInfo = SDKInformation.getInstance();
        String productId = deviceInfo.getConfigMap().getStringData("PRODUCTID");
        String account = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        Bundle params = new Bundle();
        params.putString("userId", userId);
        params.putString("gameId", productId);
        params.putString("devicePlate", "android");
        params.putString("loginAccount", account);
        params.putString("eventName", eventName);
        params.putString("eventValue", eventValue);
        RequestEntity entity = RequestEntity.obtain(params);
        String url = HostDRManager.getInstance().getUrl(7, "appScore/collectData");

        ResultCallback4<JSONObject> collectDataCallback = new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestSDKConfig error :" + error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + (result == null ? "null" : result.toString()));
                if (result == null) {
                    return;
                }

                int resultCode = result.optInt("result");
                if (resultCode != 1) {
                    LogHelper.i(TAG, "get Review Config Success,But inVaild!");
                }
            }
        };
        DoRequestUtil net = DoRequestUtil.getInstance();
        net.postWithProgress(context, url, entity, false, collectDataCallback);
    }

    /**
     * Lazy reload: after a restart the field is null and the stored string is parsed. An empty
     * stored string resets state through removeLocalConfig. A non-empty string that fails to parse
     * stays stored, so it is parsed again on each call.
     */
    private ReviewConfig getReviewConfig(Context context) {
        if (reviewConfig == null) {
            String reviewConfigStr = getLocalConfig(context);
            reviewConfig = parseReviewConfig(reviewConfigStr);
            if (reviewConfig == null && StringUtils.isEmpty(reviewConfigStr)){
                removeLocalConfig(context);
            }
        }

        return reviewConfig;
    }

    /**
     * Empty input and Gson exceptions both give null, so callers handle a missing config and a
     * broken one the same way.
     */
    private ReviewConfig parseReviewConfig(String reviewConfigStr) {
        if (StringUtils.isEmpty(reviewConfigStr)) {
            return null;
        }

        ReviewConfig result;
        try{
            result = GsonHolder.getGson().fromJson(reviewConfigStr, ReviewConfig.class);
        }catch (Exception e){
            result = null;
            LogHelper.w(TAG, "parseReviewConfig error!!");
        }

        return result;
    }


    private boolean isShowing() {
        return showStatus;
    }

    private void setShowStatus(boolean status) {
        this.showStatus = status;
    }

    /**
     * Example: config event "level" with value "10". The call ("LEVEL", "12") matches
     * case-insensitively and 12 >= 10, so it shows; ("level", "9") does not; ("level", "abc")
     * throws NumberFormatException, which is caught and gives false. An empty config value accepts
     * any value for a matching event.
     */
    private Boolean isNeedShow(ReviewContent content, String eventName, String eventValue) {
        boolean isNeedShow = false;
        try {
            if (content != null) {
                String configEvent = content.getEventName();
                String configValue = content.getEventValue();
                if (configEvent.equalsIgnoreCase(eventName)) {
                    if (StringUtils.isNotEmpty(configValue)) {
                        int configIntValue = Integer.valueOf(configValue);
                        int showIntValue = Integer.valueOf(eventValue);
                        isNeedShow = showIntValue >= configIntValue;
                    } else {
                        isNeedShow = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNeedShow = false;
        }

        return isNeedShow;
    }


    /**
     * Keys are counted in iteration order: the first six top-level values must be non-empty
     * strings, and later keys are not checked. A missing key or unparseable JSON raises
     * JSONException and gives false.
     */
    private Boolean checkIsVaild(String fbrShowState) {
        JSONObject reviewInfo;

        try {
            reviewInfo = new JSONObject(fbrShowState);
            Iterator<String> keys = reviewInfo.keys();
            int checkCount = 0;
            while (keys.hasNext()) {
                checkCount++;

                String key = keys.next();
                String keyStr = reviewInfo.getString(key);
                if (TextUtils.isEmpty(keyStr) && checkCount < 7) {
                    return false;
                }
            }

            JSONObject showInfogame = reviewInfo.optJSONObject("showInfo");
            Iterator<String> itShow = showInfogame.keys();
            // the count carries on from the top-level keys
            while (itShow.hasNext()) {
                checkCount++;
                String keyShow = itShow.next();
                String keyShowStr = reviewInfo.getString(keyShow);
                // Example: with five top-level keys, the showInfo keys are numbered 6 onward, so
                // only the first nine of them are checked.
                if (TextUtils.isEmpty(keyShowStr) && checkCount < 15) {
                    return false;
                }
            }

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

}
