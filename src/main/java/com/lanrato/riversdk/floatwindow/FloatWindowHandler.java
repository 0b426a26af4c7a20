/*
 * Handles game launches from notification clicks and prompts for notification permission, leaving
 * reporting, send-id handling, login setup and the dialog to subclasses. The constructor
 * subscribes to EventBus2: logout or account switch clears data, while login runs onLogin,
 * onContextReady and, 1500 ms later, checkPermissionStatus. A click that cold-starts the game is
 * cached as JSON by onCreate and replayed by reportRoleData once role data arrives; a click while
 * the game is running goes straight through onNewIntent. processBundle reports a click only when
 * role data is set and the user is logged in, then clears the cache.
 */
package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.eventbus.model.SdkEvent;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.util.NotificationPermissionUtils;
import com.lanrato.riversdk.eventbus.EventBus2;
import com.lanrato.riversdk.eventbus.EventListener;
import com.lanrato.riversdk.storage.ConditionStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FloatWindowHandler {
    protected static final String TAG = "FirebaseManager";

    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";
    public final static String SEND_ID = "SEND_ID";

    public static final String FB_SHARE = "fb_share";
    public static final String FB_SOCIAL = "fb_social";

    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";

    public static final String HIDE_LABEL = "隐藏浮层";
    public static final String SHOW_LABEL = "打开浮层";

    public static final String WEBVIEW = "webview";
    public static final String BROWSER = "browser";

    /**
     * Shared store holding the cached click data plus the permission-prompt time and count used by
     * the schedule in checkPermissionStatus.
     */
    protected ConditionStore conditionStore = ConditionStore.getInstance();
    protected Gson gson = GsonHolder.getGson();
    /**
     * Set only by reportRoleData and reset by clearData; while it is null, processBundle reports
     * nothing.
     */
    protected RoleData roleData;

    private void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }


    /**
     * 处理用户点击行为上报
     */
    protected void processBundle(Activity activity, Bundle bundle) {
        // A null bundle returns before the cache is cleared, so any cached click stays in place.
        if (bundle == null) {
            return;
        }
        // Without role data or a login the click is not reported, yet the cache is still cleared
        // below, so that click is dropped.
        if (roleData != null && UserInfoStore.getInstance().isLoggedIn()) {
            reportBundle(activity, bundle);
        }
        // 清空缓存
        conditionStore.saveNotificationData(activity.getApplicationContext(), "");
    }

    /**
     * 提交点击行为事件
     */
    protected abstract void reportBundle(Activity activity, Bundle bundle);

    /**
     * Each instance registers its own three listeners, and every listener acts only on events
     * whose code is 1.
     */
    public FloatWindowHandler() {
        EventBus2 eventBus = EventBus2.INSTANCE;
        eventBus.register(new EventListener<SdkEvent>(ThreadMode.POSTING, "LOGOUT", true, false, 0L,
                false) {
            @Override
            public void onReceive(SdkEvent sdkEvent) {
                if (sdkEvent.getCode() == 1) {
                    clearData();
                }

            }
        });
        eventBus.register(new EventListener<SdkEvent>(ThreadMode.POSTING, "SWITCH_ACCOUNT", true
                , false, 0L, false) {
            @Override
            public void onReceive(SdkEvent sdkEvent) {
                if (sdkEvent.getCode() == 1) {
                    clearData();
                }

            }
        });

        // 用户登录后，延迟检查是否需要弹出通知权限弹窗
        eventBus.register(new EventListener<SdkEvent>(ThreadMode.BACKGROUND, "LOGIN", true,
                false, 0L, false) {
            @Override
            public void onReceive(SdkEvent sdkEvent) {
                int code = sdkEvent.getCode();
                if (code != 1) {
                    return;
                }
                // The current activity may be null or finishing; onLogin receives it as is, while
                // checkPermissionStatus rejects it through isActivityValid.
                Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                onLogin(currentActivity);
                onContextReady(currentActivity);
                // The activity is looked up again when the delayed task runs, so the prompt
                // targets whichever activity is current 1500 ms after login.
                TaskExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionStatus(RiverSDKApplicationProxy.getCurrentActivity());
                    }
                }, 1500L);
            }
        });

    }

    /**
     * check是否需要弹出权限弹窗
     */
    public void checkPermissionStatus(Activity activity) {
        // Setting RiverSDK.HideNoticeDialog to true in the SDK bundle turns the permission prompt
        // off entirely.
        boolean value = SDKInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.HideNoticeDialog", false);
        if (value) {
            return;
        }
        if (!ActivityUtils.isActivityValid(activity)) {
            LogHelper.e(TAG, "checkPermissionStatusInterGame activity[" + activity + "] is invaild!!");
            return;
        }
        LogHelper.d(TAG, "checkPermissionStatusInterGame");
        // 已打开通知权限
        if (NotificationPermissionUtils.isNotificationEnabled(activity.getApplicationContext())) {
            //清除缓存次数
            this.conditionStore.savePermissionDialogCount(activity.getApplicationContext(), 0);
            return;
        }
        // Count is the number of prompts shown so far: 0 shows at once, 1 to 3 need more than 7
        // days since the last prompt, above 3 need more than 30 days. Trace: after the first
        // prompt count is 1, so prompts two to four come at 7-day gaps and the fifth onward at
        // 30-day gaps; the reset to 0 above restarts the cycle if permission is later turned off.
        long now = System.currentTimeMillis(); // 当前时间
        // 获取上次弹窗时间
        long lastTime = this.conditionStore.getPermissionDialogTime(activity.getApplicationContext());
        // 弹窗次数
        int count = this.conditionStore.getPermissionDialogCount(activity.getApplicationContext());
        // 首次弹出
        if (count == 0) {
            recordAndShow(activity);
        } else if (count > 3) {
            // 弹窗次数大于3次后，则间隔30天弹窗一次
            if (now - lastTime > 30 * 24 * 60 * 60 * 1000L) {
                recordAndShow(activity);
            }
        } else {
            // 弹窗次数为1~3次时，间隔7天弹窗一次
            if (now - lastTime > 7 * 24 * 60 * 60 * 1000L) {
                recordAndShow(activity);
            }
        }
    }

    /**
     * Shows the dialog first, then stores the current time and the stored count plus one, so each
     * call adds one prompt to the schedule.
     */
    private void recordAndShow(Activity gameActivity) {
        showDialog(gameActivity);
        // 记录下本次弹窗时间
        long now = System.currentTimeMillis();
        this.conditionStore.savePermissionDialogTime(gameActivity.getApplicationContext(), now);
        // 记录下弹窗次数
        int count = this.conditionStore.getPermissionDialogCount(gameActivity.getApplicationContext()) + 1;
        this.conditionStore.savePermissionDialogCount(gameActivity.getApplicationContext(), count);
    }


    /**
     * 登录成功 初始化数据
     */
    public abstract void onLogin(Activity activity);

    /**
     * 冷启动初始化数据
     */
    public void onCreate(Context context, Intent intent) {
        LogHelper.d(TAG, "onCreate");
        // Only launches with ACTION_OPEN_GAME_ACTIVITY and non-null extras are cached; anything
        // else returns here.
        if (!ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Map<String, String> mapData = new HashMap<>();
        // Only String extras are kept; values of other types are logged and dropped.
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + obj);
            if (obj instanceof String) {
                mapData.put(key, (String) obj);
            }
        }
        // Gson writes an empty map as {}, so the branch below runs whenever extras exist, even
        // when none of them is a String.
        String dataJson = null;
        try {
            dataJson = gson.toJson(mapData);
            LogHelper.d(TAG,"onCreate notification data=" + dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotEmpty(dataJson)) {
            // 缓存离线点击行为信息
            conditionStore.saveNotificationData(context, dataJson);
            // SEND_ID is read straight from the bundle, so handleSendId receives null when it is
            // absent or not a String.
            handleSendId(context, bundle.getString(SEND_ID));
        }
    }


    /**
     * 角色上报服务器 初始化数据
     */
    public void reportRoleData(Activity context, RoleData roleData) {
        // Role data is set before the replay so that processBundle's role check can pass; with an
        // empty cache this method only stores the role data.
        setRoleData(roleData);
        String data = conditionStore.getNotificationData(context.getApplicationContext());
        LogHelper.d(TAG, "onReportServerCode:data=" + data);
        if (!TextUtils.isEmpty(data)) {
            Map<String, Object> mapData = null;
            try {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                // A parse failure leaves mapData null, so nothing is reported and the cache is not
                // cleared.
                mapData = gson.fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mapData != null) {
                Bundle b = new Bundle();
                Set<String> set = mapData.keySet();
                for (String key : set) {
                    // The cast holds for data written by onCreate, which stores only String
                    // values.
                    b.putString(key, (String) mapData.get(key));
                }
                processBundle(context, b);
            }
        }
    }

    /**
     * 用户后台点击通知 逻辑处理
     */
    public void onNewIntent(Activity activity, Intent intent) {
        // A null intent or a different action is ignored; a matching bundle is handled at once
        // without being cached.
        LogHelper.d(TAG, "onNewIntent action:" + (intent == null ? "null" : intent.getAction()));
        if (intent == null || !ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // handleSendId runs before the report, and processBundle then also clears any click cached
        // earlier by onCreate.
        handleSendId(activity, bundle.getString(SEND_ID));
        processBundle(activity, bundle);
    }


    /**
     * 上下文初始化成功
     */
    public void onContextReady(Context context) {
    }

    /**
     * 保存sendId当前渠道处理
     */
    protected abstract void handleSendId(Context context, String sendId);


    /**
     * 弹起通知权限提示框
     *
     * @param activity 当前activity
     */
    public abstract void showDialog(Activity activity);


    /**
     * 清空数据
     */
    public void clearData() {
        // Account data and role data are cleared. Cached notification data is left in place.
        conditionStore.saveAccountData(RiverSDKApplicationProxy.getApplication(), "");
        // With roleData null, processBundle skips reporting until reportRoleData is called again.
        roleData = null;
    }


}
