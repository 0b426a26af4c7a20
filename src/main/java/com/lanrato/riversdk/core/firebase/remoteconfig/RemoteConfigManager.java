/*
 * Acts on prediction settings and condition data delivered as JSON strings from Firebase Remote
 * Config. The two prediction checkers parse a list of checkpoints and look up each one as a Remote
 * Config boolean. When it is true and EventDao shows the paired event may still be sent, they
 * track that event through the Firebase analytics provider. Condition events are parsed with Gson,
 * cached in the singleton and persisted through ConditionStore, so getConditionEvent serves the
 * cache first and falls back to storage. Both key builders derive Remote Config keys from the app
 * ID.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityFilter;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.StringFormatUtil;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.storage.ConditionStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;

/**
 * 从 FirebaseRemoteConfig 获取数据的管理类
 *
 * 提供检查预测事件并上报事件、保存和读取 ConditionEvent 等功能，单例类
 *
 * 提供的方法
 *  checkPredictionArrays 检查两个数组形式的预测事件
 *  checkPredictionEvents 检查预测事件
 *  saveConditionEvent 保存 ConditionEvent
 *  getPopupConfigKey 获取弹出配置字段的key
 *  getConditionKey 获取条件事件字段的key
 */
public class RemoteConfigManager {
    public static final String TAG = "RemoteConfigManager";
    private static volatile RemoteConfigManager instance;
    /**
     * Last successfully parsed ConditionEvent, shared by all callers of the singleton. It stays
     * null until saveConditionEvent or getConditionEvent parses one.
     */
    private ConditionEvent cachedCondition;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     *  检查预测事件，满足检查点条件时上报关联事件
     * @param context 上下文
     */
    public void checkPredictionEvents(Context context, String predictionEvents) {
        LogHelper.w(TAG, "checkPredictionEvents:\n" + StringFormatUtil.format(predictionEvents));
        if (TextUtils.isEmpty(predictionEvents)) return;
        try {
            // Expects a JSON array of SingleCondition objects. A parse error, or any exception
            // inside the loop, is caught below and skips the remaining entries.
            SingleCondition[] conditionArray = GsonHolder.getGson().fromJson(predictionEvents, SingleCondition[].class);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            for (SingleCondition condition: conditionArray) {
                String checkPoint = condition.getEventName();//检查点
                String reportEvent = condition.getReportName();//跟检查点关联上报的事件
                // Only the exact string 1 allows repeats. For example, repeat 0 with the event
                // already reported skips it, while repeat 1 tracks it again each time the
                // checkpoint is true.
                boolean repeat = "1".equals(condition.getRepeat());//是否允许重复上报
                boolean hasReported = EventDao.getInstance().hasReportedEvent(context, reportEvent);

                // getBoolean yields false for a key Remote Config does not hold, so unknown
                // checkpoints never trigger a report.
                if (remoteConfig.getBoolean(checkPoint) && (repeat || !hasReported)) {
                    LogHelper.i(TAG, "checkPoint:" + checkPoint + "_value:" + remoteConfig.getBoolean(checkPoint)
                            + " reportEvent:" + reportEvent
                            + " has been executed");
                    // 满足检查点的条件，上报事件
                    RiverSingleAnalytics.trackEvent(AnalyticsProvider.FIREBASE, reportEvent, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  保存ConditionEvent数据到缓存
     * @param context 上下文
     */
    public void saveConditionEvent(Context context, String conditionEventString) {
        LogHelper.w(TAG, "remoteconfig conditionEvent:\n" + StringFormatUtil.format(conditionEventString));
        if (TextUtils.isEmpty(conditionEventString)) return;
        try {
            // Parsing comes before storing, so a string that is not valid JSON leaves both the
            // cache and the stored copy unchanged.
            cachedCondition = GsonHolder.getGson().fromJson(conditionEventString, ConditionEvent.class);
            ConditionStore.getInstance().saveConditionEvent(context, conditionEventString);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查predictionEvent数组Remote Config配置的事件，并根据是true/false来上报相关事件
     * predictionEvent是2 个数组。第一个数组是checkPoint[检查点]
     * ，第二个数组是与checkPoint[检查点]按下标对应的上报事件
     * @param context 上下文
     */
    public void checkPredictionArrays(Context context, String predictionEvent) {
        LogHelper.w(TAG,"predictionEvent:\n" + StringFormatUtil.format(predictionEvent));
        if (TextUtils.isEmpty(predictionEvent)) return;
        try {
            // The expected shape is [[checkpoints],[events]], paired by index. For example,
            // [["a","b"],["e1","e2"]] tracks e1 when a is true and e1 was never reported. Unlike
            // checkPredictionEvents, there is no repeat option.
            JSONArray jsonArray = new JSONArray(predictionEvent);
            JSONArray checkPointArray = jsonArray.getJSONArray(0);
            JSONArray eventArray = jsonArray.getJSONArray(1);
            // A length mismatch rejects the whole configuration instead of pairing the common
            // prefix.
            if (checkPointArray.length() != eventArray.length()) {
                LogHelper.w(TAG, "warning:Firebase remote config predictionfunc not match");
                return;
            }

            for (int i = 0; i < checkPointArray.length(); i++) {
                String checkPoint = checkPointArray.getString(i);
                LogHelper.i(TAG, "checkPoint:"+ checkPoint);
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                String reportEvent = eventArray.getString(i);
                boolean hasReported = EventDao.getInstance().hasReportedEvent(context, reportEvent);
                if (remoteConfig.getBoolean(checkPoint) && !hasReported) {
                    LogHelper.i(TAG, "checkPoint:" + checkPoint + "_value:" + remoteConfig.getBoolean(checkPoint)
                            + " reportEvent:" + reportEvent);
                    // 满足检查点的条件，上报事件
                    RiverSingleAnalytics.trackEvent(AnalyticsProvider.FIREBASE, reportEvent, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出配置的key，由 popup_config_ 加去掉点的 appId 组成
     */
    public static String getPopupConfigKey(Context context) {
        // For example, an app ID of com.example.game gives popup_config_comexamplegame, since the
        // dots are removed from the ID.
        String key = String.format("popup_config_%s", ActivityFilter.getAppId(context).replace(".", ""));
        LogHelper.i(TAG, "condition event key=" + key);
        return key;
    }

    /**
     * 条件事件的key，由 condition_ 加去掉点的 appId 组成
     */
    public static String getConditionKey(Context context) {
        // Same derivation with the condition_ prefix, for example condition_comexamplegame.
        String key = String.format("condition_%s", ActivityFilter.getAppId(context).replace(".", ""));
        LogHelper.i(TAG, "condition event key=" + key);
        return key;
    }

    public ConditionEvent getConditionEvent(Context context) {
        // Once a value is parsed, it is returned without rereading storage.
        if (cachedCondition != null) return cachedCondition;
        String conditionEvent = ConditionStore.getInstance().getConditionEvent(context);
        try {
            // Gson returns null for a null string, so with nothing stored this returns null and
            // leaves the cache empty. A syntax error also returns null, and later calls read
            // storage again.
            cachedCondition = GsonHolder.getGson().fromJson(conditionEvent, ConditionEvent.class);
            return cachedCondition;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
