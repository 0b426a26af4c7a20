/*
 * Collects gift codes from two sources, a deeplink conversion map and a one-time clipboard read,
 * and redeems them with the server once role data is supplied. Each code is a key in a concurrent
 * map whose value is an atomic state: READY when captured, PENDING while a request is in flight,
 * SUCCESS once the server replies. requestPendingRewards sends one request per READY code. Its
 * callbacks either put the code back to READY for a retry or, on a result of 1, send an analytics
 * event and drop the code. A SharedPreferences flag stops the clipboard from being read again once
 * it is stored.
 */
package com.lanrato.riversdk.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetResultCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.config.HostDRManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class GiftManager {

    private static final String TAG = "AdviserGiftManager";
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built manager.
     */
    private static volatile GiftManager instance;

    /**
     * 类型
     */
    public static final String TYPE_KEY = "type";
    /**
     * Only conversion data whose type equals this value is searched for a gift code; any other
     * type is ignored.
     */
    public static final String DEEPLINK_TYPE = "deeplink";

    /**
     * 礼包码数据
     */
    public static final String GIFT_CODE_KEY = "giftCode";

    /**
     * The field's "= null" initializer runs before this body, so after construction the map
     * assigned here is what remains.
     */
    GiftManager() {
        pendingGifts = new ConcurrentHashMap<String, AtomicReference<GiftState>>();
    }

    public static GiftManager getInstance() {
        if (instance == null) {
            synchronized (GiftManager.class) {
                if (instance == null) {
                    instance = new GiftManager();
                }
            }
        }
        return instance;
    }

    /**
     * 礼包码的请求状态
     */
    enum GiftState {
        /**
         * READY means eligible for a request (new or after a failure). PENDING means a
         * compareAndSet has claimed the code. SUCCESS means the server replied, and the code is
         * not requested again.
         */
        READY,
        PENDING,
        SUCCESS;
    }

    /**
     * 等待服务器发放/处理的礼包码列表, GiftCode -> State
     */
    private Map<String, AtomicReference<GiftState>> pendingGifts = null;

    /**
     * 礼包相关的 SharedPreferences 文件名
     */
    private static final String SP_STORAGE_NAME = "RIVERSDK_GIFT_SP_STORAGE";

    /**
     * 读取剪贴板检测礼包码, 只执行一次
     *
     * @param activity 注册的是activity的DecorView对象
     */
    public void registerClipboardListener(final Activity activity) {
        // Only the application context is captured by the posted task; the activity is used just
        // to reach its decor view.
        final Context context = activity.getApplicationContext();
        if (!getClipboardFlag(context)) {
            // The flag is written in finally, as soon as the post is attempted and not after the
            // read. The clipboard is therefore checked at most once, even if posting throws or the
            // text holds no code.
            try {
                // View.post defers the read to the UI thread's queue instead of reading inline.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        //调用同步方法获取剪贴板文本数据
                        String clipText = ActivityUtils.getClipboardText(context);
                        //开始检测是否存在礼包码
                        checkClipboardGiftCode(context, clipText);
                    }
                });
            } catch (Exception e) {
                LogHelper.e(TAG, "---registerClipboardFetchListener error:" + e.getMessage());
            } finally {
                //剪贴板获取标识
                setClipboardFlag(context, true);
            }
        }
    }

    /**
     * 1.判定 - 链接列表是否包含礼包码字段数据  2.记录 - 记录对应的state列表数据
     */
    public void checkConversionGiftCode(Context context, Map<String, String> conversionDataMap) {
        // A null map is ignored. A deeplink with an empty code adds nothing, and no format check
        // is applied here, unlike the clipboard path.
        if (conversionDataMap != null) {
            String type = getConversionValue(conversionDataMap, TYPE_KEY);
            //是否是deeplink管道
            boolean deeplink = DEEPLINK_TYPE.equals(type);
            if (deeplink) {
                //从跳转链接中得到礼包码
                String giftCode = getConversionValue(conversionDataMap, GIFT_CODE_KEY);
                if (StringUtils.isNotEmpty(giftCode)) {
                    // put replaces any existing entry, so a duplicate code is reset to a fresh
                    // READY state.
                    pendingGifts.put(giftCode, new AtomicReference<GiftState>(GiftState.READY));
                    LogHelper.i(TAG, "checkConversionExistGiftCode wait for requestServerForReward giftCode:" + giftCode);
                }
            }
        }
    }

    /**
     * 取出指定 key 的值, 没有则返回 null
     */
    private String getConversionValue(Map<String, String> data, String conversionKey) {
        // Scans entries in order and returns the first key equal to conversionKey; null keys never
        // match, and a missing key yields null.
        for (Map.Entry<String, String> item : data.entrySet()) {
            String key = item.getKey();
            if (conversionKey.equals(key)) {
                return item.getValue();
            }
        }
        return null;
    }

    /**
     * @param clipText 来自 {@link #registerClipboardListener(Activity)}方法
     */
    private void checkClipboardGiftCode(Context context, String clipText) {
        // Clipboard text must pass the regex in isValidGiftCode; otherwise nothing is recorded.
        if (StringUtils.isNotEmpty(clipText) && isValidGiftCode(clipText)) {
            LogHelper.v(TAG, "checkClipboardExistGiftCode match giftCode:" + clipText);
            //记录对应的state列表数据
            pendingGifts.put(clipText, new AtomicReference<GiftState>(GiftState.READY));
        } else {
            LogHelper.v(TAG, "checkClipboardExistGiftCode not match:" + clipText);
        }
    }

    /**
     * The code must be one letter followed by 4 to 16 letters, digits or underscores, so 5 to 17
     * characters. "Ab_123" passes, "9abcd" fails on its leading digit, and "abcd" fails as too
     * short.
     */
    private boolean isValidGiftCode(String gftKey) {
        try {
            String regex = "^[a-zA-Z][a-zA-Z0-9_]{4,16}$";
            return gftKey.matches(regex);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 使用角色信息请求所有待领取的礼包码
     */
    public void requestPendingRewards(Context context, RoleData roleData) {
        if (pendingGifts != null && pendingGifts.size() > 0) {
            // ConcurrentHashMap iteration is weakly consistent, so codes added during the loop may
            // or may not be seen; removal by a callback does not break the loop.
            for (Map.Entry<String, AtomicReference<GiftState>> item : pendingGifts.entrySet()) {
                String giftKey = item.getKey();
                AtomicReference<GiftState> stateObj = item.getValue();
                //READY -> PENDING 成功后才发起请求
                if (stateObj != null && stateObj.compareAndSet(GiftState.READY, GiftState.PENDING)) {
                    // roleData is dereferenced inside requestReward, so it must be non-null
                    // whenever a READY code exists.
                    requestReward(context, giftKey, roleData);
                }
            }
        }
    }

    /**
     * 向服务器请求礼包码奖励
     */
    private void requestReward(Context context, final String giftKey, RoleData roleData) {
        // Account, user id and timestamp are read when the request is sent, not when the code was
        // captured.
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        String timestamp = ActivityUtils.getTimestamp();
        //请求参数
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");// 游戏code
        String gamePID = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");// PID
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gamePID);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("login_account", loginAccount);
        bundle.putString("uid", userId);
        //角色数据
        bundle.putString("serverId", roleData.getServerId());
        bundle.putString("roleId", roleData.getRoleId());
        bundle.putString("roleName", roleData.getRoleName());
        bundle.putString("roleLevel", roleData.getRoleLevel());
        bundle.putString("vipLevel", roleData.getVipLevel());
        bundle.putString("diamonds", roleData.getDiamonds());
        bundle.putString("castleLevel", roleData.getCastleLevel());
        //礼包码数据
        bundle.putString("serialCode", giftKey);
        // 请求gift
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String requestUrl = HostDRManager.getInstance().getUrl(7, "serial_exchange/getAwardSdk");
        //进行礼包码兑换请求，并且对相关数据进行保存处理
        DoRequestUtil.getInstance().postWithContext(context, requestUrl, requestEntity,
                new NetResultCallback<JSONObject>() {

                    @Override
                    public void callbackError(String errMsg) {
                        // Resetting to READY lets the next requestPendingRewards call retry the
                        // code; if the entry is already gone, nothing changes.
                        LogHelper.e(TAG, "requestServerForReward error :" + errMsg);
                        //切换成READY 等待重试
                        AtomicReference<GiftState> state = pendingGifts.get(giftKey);
                        if (state != null) {
                            state.set(GiftState.READY);
                        }
                    }

                    @Override
                    public void callbackSuccess(JSONObject json) {
                        LogHelper.w(TAG, "requestServerForReward callbackSuccess result:" + StringUtils.toJsonString(json));
                        // Any success reply marks the code SUCCESS before its result is checked.
                        AtomicReference<GiftState> state = pendingGifts.get(giftKey);
                        if (state != null) {
                            state.set(GiftState.SUCCESS);
                        }
                        // result 为 1 表示领取成功
                        if (json != null) {
                            // optInt returns 0 when "result" is absent. A reply such as
                            // {"result":0} leaves the entry as SUCCESS, so it is neither removed
                            // nor sent again.
                            int result = json.optInt("result");
                            if (result == 1) {
                                // The event is sent before the code is removed from the map.
                                reportReward(giftKey);
                                //返回正确进行相应的操作后在移除对应的giftKey
                                pendingGifts.remove(giftKey);
                            }
                        }
                    }
                });
    }

    /**
     * Sends one analytics event carrying the redeemed code under the giftCode key.
     */
    private void reportReward(String giftCode) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(GIFT_CODE_KEY, giftCode);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "gift_reward", eventParams);
    }

    /**
     * 存储剪贴板获取标识
     */
    public static void setClipboardFlag(Context context, boolean value) {
        // Stored in a preferences file separate from other data, under a fixed key.
        SpUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_CLIPBOARDED_FLAG", value);
    }

    /**
     * Returns false when nothing was ever stored; callers that negate it rely on auto-unboxing of
     * the returned Boolean.
     */
    public static Boolean getClipboardFlag(Context context) {
        return SpUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_CLIPBOARDED_FLAG", false);
    }
}
