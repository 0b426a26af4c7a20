/*
 * Builds and cleans the parameter maps attached to analytics events. getPublicParams builds a
 * fresh map of shared device, app, user and role fields on each call, which callers such as
 * SDKEventInterceptor then overlay with event data. addUserParams, addPurchaseParams and
 * addRoleDataParams add fields to a map the caller passes in, while handleMsg and
 * clipGetRequsetUrl rewrite the msg and url entries in place. Values are read from UserInfoStore,
 * SDKInformation, RiverDataMonitor and DeviceProps at call time, so each map reflects the state
 * when it was built.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceProps;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackEventUtil {
    public static final String TAG = "TrackEventUtil";
    //上传msg字段的最大长度
    public static final int MSG_MAX_LENGTH = 500;

    /**
     * 添加支付时上报的参数
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> sdkMap) {

        // Fields come from the purchase itself and overwrite any entries already in sdkMap under
        // the same keys.
        sdkMap.put("productId", purchaseInfo.getProductId());
        sdkMap.put("serverId", purchaseInfo.getServerId());
        sdkMap.put("roleId", purchaseInfo.getRoleId());
        sdkMap.put("roleName", purchaseInfo.getRoleName());
        sdkMap.put("roleLevel", purchaseInfo.getRoleLevel());
        sdkMap.put("cpOrderId", purchaseInfo.getCpOrderId());
        sdkMap.put("isReward", purchaseInfo.isReward());
        sdkMap.put("cpProductId", purchaseInfo.getCpProductId());
        // purchaseType goes through String.valueOf, so it is sent as text.
        sdkMap.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        String purchaseMode = purchaseInfo.getPurchaseMode();
        // isAsync is "1" only when purchaseMode is exactly "2"; any other value, null included,
        // gives "0".
        boolean isAsync = false;
        if ("2".equals(purchaseMode)){
            isAsync = true;
        }
        sdkMap.put("isAsync", isAsync?"1":"0");
        // flowId ties this event to the current purchase flow and is left out when
        // FlowTrackManager has none.
        addFlowId("purchase", sdkMap);
    }

    /**
     * 处理角色数据上报字段
     */
    public static void addRoleDataParams(RoleData roleData, Map<String, Object> sdkMap) {

        // These four are always put, even when null; vipLevel and diamonds are put only when
        // non-empty, so an existing entry under those keys is otherwise kept.
        sdkMap.put("serverId", roleData.getServerId());
        sdkMap.put("roleId", roleData.getRoleId());
        sdkMap.put("roleName", roleData.getRoleName());
        sdkMap.put("roleLevel", roleData.getRoleLevel());
        if (!TextUtils.isEmpty(roleData.getVipLevel())) {
            sdkMap.put("vipLevel", roleData.getVipLevel());
        }
        if (!TextUtils.isEmpty(roleData.getDiamonds())) {
            sdkMap.put("diamonds", roleData.getDiamonds());
        }
    }

    /**
     * 处理msg字段，将\"、\t、\r、\n替换为空格，如果长度超过 MSG_MAX_LENGTH，截取前MSG_MAX_LENGTH
     */
    public static void handleMsg(Map<String, Object> data) {
        // The cast means a non-String msg throws ClassCastException; a missing or empty msg leaves
        // the map unchanged.
        String msgValue = (String) data.get("msg");
        if (TextUtils.isEmpty(msgValue)) {
            return;
        }
        Pattern p = Pattern.compile("\"|\t|\r|\n");
        Matcher m = p.matcher(msgValue);
        // Each match becomes one space, so the length is unchanged before truncation: "a\tb"
        // becomes "a b", and a 620-character message keeps its first 500 characters.
        String tempMsg = m.replaceAll(" ");
        String newMsg = tempMsg.length() > MSG_MAX_LENGTH ? tempMsg.substring(0, MSG_MAX_LENGTH) : tempMsg;
        data.put("msg", newMsg);
    }

    /**
     * 添加某流程标识flowId
     */
    private static void addFlowId(String flowType, Map<String, Object> params) {
        // When no FlowTrack exists for flowType, no flowId key is added.
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack(flowType);
        if (flowTrack != null) {
            params.put("flowId", flowTrack.getFlowId());
        }
    }

    /**
     * 获取公共参数，如游戏ID，语言，登录账号等
     */
    public static Map<String, Object> getPublicParams() {
        // A new HashMap on every call, so callers may add to or overwrite it without affecting
        // other events.
        Map<String, Object> params = new HashMap<>();
        String userId = UserInfoStore.getInstance().getLoginAccount();
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // Milliseconds at the moment the map is built, sent as a String.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        UserType type = UserInfoStore.getInstance().getUserType();
        // A missing user type is sent as an empty string rather than null.
        String userType = type == null ? "" : type.name();
        params.put("country", SDKInformation.getInstance().getCountry()); //国家码
        params.put("loginAccount", userId); //登录账号
        params.put("userType", userType); //登录账号类型
        params.put("language", SDKInformation.getInstance().getLanguageTag()); //语言
        params.put("battery", DeviceProps.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        params.put("isFirst", String.valueOf(UserInfoStore.getInstance().getFirstRunFlag()));
        params.put("phoneModel", SDKInformation.getInstance().getPhoneModel());
        params.put("devicePlate", SDKInformation.getInstance().getDeviceId());
        params.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        params.put("osVersion", SDKInformation.getInstance().getOsVersion());  //系统版本
        params.put("publishPlatForm", SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform"));
        params.put("sdkVersion", SDKInformation.getInstance().getPlatformVersionCode());
        params.put("sdkVersionName", SDKInformation.getInstance().getPlatformVersionName());
        params.put("gameId", productId);
        params.put("netType", AppInfoUtils.getNetworkType(RiverSDKApplicationProxy.getContext()));
        params.put("timeZone", SDKInformation.getInstance().getTimeZone());
        params.put("packageVersion", SDKInformation.getInstance().getPackageVersion());
        params.put("timeStamp", timeStamp);
        params.put("ratio", SDKInformation.getInstance().getScreenResolution());
        params.put("appLanguage", UserInfoStore.getInstance().getAppLanguage());
        params.put("device_brand", Build.BRAND);
        params.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());
        // A fixed payload version string, sent with every map.
        params.put("data_version", "3.1");
        boolean isRoot = SDKInformation.getInstance().isRooted();
        boolean isEmulator = SDKInformation.getInstance().isEmulator();
        boolean isAdbEnabled = DeviceProps.isAdbEnabled(SDKInformation.getInstance().getAppContext());
        // Boolean device checks are sent as the strings "1" or "0".
        params.put("root", isRoot?"1":"0");
        params.put("emulator", isEmulator?"1":"0");
        params.put("adbEnabled", isAdbEnabled?"1":"0");
        // role info
        params.put("roleId", UserInfoStore.getInstance().getRoleId());
        // Role values are put as stored, possibly null, unlike addUserParams, which replaces null
        // with an empty string.
        params.put("roleName", UserInfoStore.getInstance().getRoleName());
        params.put("serverId", UserInfoStore.getInstance().getServerId());
        return params;
    }

    /**
     * Android Sdk 19开始才有ArrayMap，此前使用HashMap
     */
    public static Map<String, Object> getSuitableMap() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Starts with capacity 8; both branches return an empty mutable map.
            return new ArrayMap<>(8);
        }
        return new HashMap<>();
    }

    /**
     * 事件中的url如果含有"?"，将"?"及其后字符都去掉
     */
    public static void clipGetRequsetUrl(Map<String, Object> data) {
        // As in handleMsg, a non-String url throws ClassCastException, and a missing or empty one
        // is left alone.
        String url = (String) data.get("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int index = url.indexOf("?");
        // index > 0 keeps a url that starts with "?" unchanged; "a/b?x=1" becomes "a/b", and a url
        // without "?" is put back as is.
        String newUrl = index > 0 ? url.substring(0, index) : url;
        data.put("url", newUrl);
    }

    /**
     * 添加用户信息
     */
    public static void addUserParams(Map<String, Object> data) {
        String userId = UserInfoStore.getInstance().getLoginAccount();
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();


        // Nulls become empty strings, and existing entries with these four keys are overwritten;
        // SDKEventInterceptor calls this just before serializing a whole AppsFlyer map into JSON.
        data.put("loginAccount", userId==null?"":userId); //登录账号
        data.put("roleId", roleId==null?"":roleId);
        data.put("serverId", serverId==null?"":serverId);
        data.put("roleLevel", roleLevel==null?"":roleLevel);

    }
}
