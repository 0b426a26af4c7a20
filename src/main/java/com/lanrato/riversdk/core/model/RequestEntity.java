/*
 * Builds the string-to-string parameter map sent with SDK network requests, taking instances from
 * a small static pool. Each obtain overload takes a free pooled instance or makes a new one. It
 * fills the instance with shared device, app and user parameters, then copies in the caller's
 * Bundle, Map or JSON text, so caller keys override shared ones, and finally marks it in use.
 * recycle clears the entity and offers it back to the pool, and the volatile in-use flag decides
 * whether a later obtain may reuse it. getValue and toString read the map back as empty-safe
 * strings and as JSON text.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.attribution.AdPluginManager;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求参数
 */

public class RequestEntity extends HashMap<String, String> implements Serializable {
    private static final long serialVersionUID = 3923922302930290L;
    /**
     * True from markInUse until recycle. The pool skips entities still flagged. recycle returns
     * early on an unflagged one, so recycling the same object twice offers it to the pool only
     * once. Volatile so that a change made on one thread is seen by another.
     */
    private volatile boolean flags;

    /**
     * Lower-case "timestamp" differs from TIMESTAMP's "timeStamp", so the two constants name
     * separate map entries.
     */
    public static final String FB_TIMESTAMP = "timestamp";
    /* 公共参数 */
    public static final String IP = "ip";
    public static final String PACKAGENAME = "packageName";
    public static final String GPID = "gpid";
    public static final String GAID = "gaid";

    /* SDK配置参数开关*/
    public static final String IS_VPN_ON = "isVpnOn";
    public static final String IS_PUSH_SETTING_OPENED = "isPushSettingOpened";
    public static final String ISTRACKENABLED = "isTrackEnabled";

    public static final String APPS = "apps";
    public static final String INSTALLTIME = "installTime";
    public static final String MAC = "mac";

    public static final String PACKAGEVERSION = "packageVersion";
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    public static final String PHONEMODEL = "phoneModel";
    public static final String ANDROIDID = "androidid";
    public static final String UEANDROIDID = "ueAndroidId";
    public static final String IMEI = "imei";
    public static final String NETTYPE = "netType";
    public static final String LANGUAGE = "language";
    public static final String OSVERSION = "osVersion";
    public static final String COUNTRY = "country";
    public static final String SDKVERSION = "sdkVersion";
    public static final String SDKVERSION_NAME = "sdkVersionName";
    public static final String PTCODE = "ptCode";
    public static final String DEVICEPLATE = "devicePlate";
    public static final String CHANNELID = "channelId";
    public static final String TIMEZONE = "timeZone";
    public static final String BATTERY = "battery";
    public static final String RATIO = "ratio";
    public static final String IS_FIRST = "isFirst";
    public static final String IS_DBLINK = "Isdblink";
    public static final String DEEP_LINK_URL = "deepLinkURL";
    public static final String APPLICATIONID = "applicationID";
    public static final String CUSTOMUSERID = "customUserId";
    public static final String USER_MODE = "userMode";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String CID = "cid";
    /**
     * A value, not a key: putPublicParams stores it under CID only when the user is flagged as
     * coming from pre-registration, and otherwise CID is absent from the map.
     */
    public static final String CID_FROM_PRE_REGISTER = "1688";

    // sdk channels
    public static final String APPID = "appId";
    public static final String CHANNELSOURCE = "channelSource";
    public static final String GAMETOKEN = "gameToken";
    public static final String IDTOKEN = "idToken";
    public static final String AUTHCODE = "code";
    public static final String LOGINTOKEN = "loginToken";
    public static final String CPORDERID = "cpOrderId";
    public static final String PURCHASEDATA = "purchaseData";
    public static final String DATASIGNATURE = "dataSignature";

    public static final String GAMECODE = "gameCode";

    public static final String PRODUCTID = "productId";

    public static final String PRODUCT_DESC = "productDesc";

    public static final String SDKCHANNEL = "sdkChannel";

    public static final String ACTION = "action";

    public static final String PARAM_SIGN = "paramSign";

    public static final String PARAMS = "params";

    public static final String TIMESTAMP = "timeStamp";

    public static final String DATA = "data";

    public static final String BODY = "body";

    public static final String LIST = "list";

    public static final String CODE = "code";

    public static final String MSG = "msg";

    public static final String SIZE = "size";

    public static final String URL = "url";

    public static final String URLVER = "urlVer";

    public static final String TRANS_ID = "sdkOrderId";

    public static final String ID = "id";

    public static final String SIGN = "sign";

    public static final String API_SECRET_VERSION = "apiSecretVersion";

    public static final String VIPLEVEL = "vipLevel";

    public static final String GAMEID = "gameId";

    public static final String SERVERID = "serverId";

    public static final String SERVERCODE = "gameServerId";

    public static final String ROLEID = "roleId";

    public static final String ROLELEVEL = "roleLevel";

    public static final String ROLENAME = "roleName";

    public static final String REMARK = "remark";

    public static final String TOKENTIMESTAMP = "tokenTimeStamp";

    public static final String AUTOLOGINID = "autoLoginId";

    public static final String USERID = "userId";

    public static final String DEVICEID = "deviceId";

    public static final String DEVICE = "device";

    public static final String REQUESTID = "requestId";

    public static final String FIREBASEPROJECTID = "firebaseProjectId";

    public static final String FIREBASETOKEN = "firebaseToken";

    public static final String MERCHANTID = "merchantId";

    public static final String AUTHTOKEN = "authToken";

    public static final String AUTHSECRET = "authSecret";

    public static final String ORDERID = "orderId";

    public static final String USER = "user";

    public static final String PW = "pw";

    public static final String DEVICEMODEL = "deviceModel";

    public static final String GAMEPAY = "gamePay";

    public static final String TYPE = "type";

    public static final String TXID = "txid";

    public static final String TCA_ACTIONID = "tcaActionId";

    public static final String RETRY = "retry";

    public static final String ERRORCODE = "errorCode";

    public static final String TS = "ts";

    public static final String PART_NUMBER = "partNumber";

    public static final String CASTLELEVEL = "castleLevel";

    public static final String PLAYERID = "playerId";

    public static final String LOCALCURRENCY = "localCurrency";

    public static final String LOCALMONEY = "localMoney";

    public static final String CPPRODUCTID = "cpProductId";

    public static final String PURCHASE_ID = "purchaseId";

    public static final String PURCHASE_TYPE = "purchaseType";

    public static final String ONESTORE_APPID = "appId";

    public static final String DMM_USER_ID = "dmmUserId";

    public static final String DMM_GAMES_ID_SIGNATURE = "dmmGamesIdSignature";

    public static final String RECORD_LIST = "record_list";

    public static final String DIFFERENCE = "difference";

    public static final String ACCESSTOKEN = "accessToken";

    public static final String TOKEN = "token";

    public static final String POST_ID = "postId";

    public static final String SHARE_TYPE = "shareType";

    public static final String REWARD_LIST = "reward_list";

    public static final String SEND_ID = "SEND_ID";

    public static final String STONE = "stone";

    public static final String DIAMONDS = "diamonds";

    public static final String INVITEES = "invitees";

    public static final String PLAYERSIGN = "playerSign";

    public static final String REWARD_TYPE = "rewardType";

    public static final String ACHIEVEMENTID = "achievementId";

    public static final String REWARD_ID = "rewardId";

    public static final String TAG_MONEY = "tagMoney";

    public static final String TAG_CURRENCY = "tagCurrency";

    public static final String EVENT_NAME = "eventName";

    public static final String EVENT_VALUE = "eventValue";

    public static final String BUSINESSTOKEN = "businessToken";

    public static final String GAME_ID = "game_id";

    public static final String ROLE_ID = "role_id";

    public static final String ROLE_NAME = "role_name";

    public static final String CONFIG_ID = "config_id";

    public static final String ROLE_LEVEL = "role_level";

    public static final String VK_USERID = "vkUid";

    public static final String PLAYERLEVEL = "playerLevel";

    public static final String UPLOAD_ID = "uploadId";

    public static final String IS_MERGE = "isMerge";

    public static final String IS_LAST = "isLast";

    public static final String UID = "uid";

    public static final String SID = "sid";

    public static final String IS_REWARD = "isReward";


    public static final String JGPID = "jgPid";

    public static final String LOGIN_ACCOUNT = "login_account";

    public static final String FRIEND_LIST = "friendList";

    public static final String SERIALCODE = "serialCode";

    public static final String LOGINNAME = "loginName";

    public static final String LOGINID = "loginId";

    public static final String LOGINACCOUNT = "loginAccount";

    public static final String BINDACCOUNT = "bindAccount";

    public static final String LOGINPWD = "loginPwd";

    public static final String THIRDPLATFORM = "thirdPlatForm";

    public static final String ADVERTISER = "advertiser";

    /**
     * Holds at most MAX_POOL_SIZE recycled entities. Every path that touches the deque goes
     * through a static synchronized method of this class, so all of them share one class lock.
     * pollFreeEntity takes no lock of its own and relies on its callers holding it.
     */
    private static class RequestEntityPool {
        private static final int MAX_POOL_SIZE = 5;

        /**
         * The initial capacity of 8 is above the cap of 5, so the deque never has to grow.
         */
        private static final Deque<RequestEntity> pool = new ArrayDeque<RequestEntity>(8);

        /**
         * Removes entities from the head until it finds one that is not in use. An in-use entity
         * taken this way is dropped rather than put back, so the pool can shrink. Returns null
         * when the deque is empty or holds only in-use entries.
         */
        private static RequestEntity pollFreeEntity() {
            if (pool.size() == 0) {
                return null;
            }
            RequestEntity requestEntity = null;
            while (!pool.isEmpty()) {
                requestEntity = pool.poll();
                if (!requestEntity.isInUse()) {
                    return requestEntity;
                }
            }
            return null;
        }

        /**
         * A fresh entity is made whenever no free one is pooled, so obtaining never fails on an
         * empty pool. In every obtain method, markInUse runs last, after all values are in.
         */
        private synchronized static RequestEntity obtainInstance() {
            RequestEntity requestEntity = pollFreeEntity();
            if (null == requestEntity) {
                requestEntity = new RequestEntity();
            }
            requestEntity.putPublicParams();
            requestEntity.markInUse();
            return requestEntity;
        }

        /**
         * Bundle entries are put after the public params, so a Bundle key such as "packageName"
         * replaces the shared value.
         */
        private synchronized static RequestEntity obtainWithBundle(Bundle bundle) {
            RequestEntity requestEntity = pollFreeEntity();
            if (null == requestEntity) {
                requestEntity = new RequestEntity();
            }
            requestEntity.putPublicParams();
            requestEntity.putBundle(bundle);
            requestEntity.markInUse();
            return requestEntity;
        }

        /**
         * Same ordering as obtainWithBundle: Map entries win over public params that have the same
         * key.
         */
        private synchronized static RequestEntity obtainWithParams(Map<String, Object> params) {
            RequestEntity requestEntity = pollFreeEntity();
            if (null == requestEntity) {
                requestEntity = new RequestEntity();
            }
            requestEntity.putPublicParams();
            requestEntity.putObjMap(params);
            requestEntity.markInUse();
            return requestEntity;
        }

        /**
         * Blank or malformed JSON adds nothing, which leaves an entity holding only the public
         * params.
         */
        private synchronized static RequestEntity obtainWithJson(String jsonstr) {
            RequestEntity requestEntity = pollFreeEntity();
            if (null == requestEntity) {
                requestEntity = new RequestEntity();
            }
            requestEntity.putPublicParams();
            requestEntity.putJsonStr(jsonstr);
            requestEntity.markInUse();
            return requestEntity;
        }

        /**
         * A null entity is ignored. When five are already pooled, the entity is not kept and is
         * left for garbage collection. No in-use check is made here; recycle guards that.
         */
        private synchronized static void returnToPool(RequestEntity requestEntity) {
            if (null == requestEntity) {
                return;
            }
            if (pool.size() >= MAX_POOL_SIZE) {
                return;
            }
            pool.add(requestEntity);
        }
    }

    /**
     * The four obtain overloads differ only in the extra data copied after the public params.
     * Calling recycle on the result lets the pool hand the object out again.
     */
    public static RequestEntity obtain(Bundle bundle) {
        return RequestEntityPool.obtainWithBundle(bundle);
    }

    public static RequestEntity obtain(Map<String, Object> params) {
        return RequestEntityPool.obtainWithParams(params);
    }

    public static RequestEntity obtain() {
        return RequestEntityPool.obtainInstance();
    }

    public static RequestEntity obtain(String jsonstr) {
        return RequestEntityPool.obtainWithJson(jsonstr);
    }

    /**
     * Private, so instances come only through obtain. putPublicParams adds 35 or 36 entries; with
     * the default 0.75 load factor, a capacity of 64 first grows only after 48 entries.
     */
    private RequestEntity() {
        super(64);
    }

    boolean isInUse() {
        return flags;
    }

    void markInUse() {
        flags = true;
    }

    /**
     * Put it back to pool
     */
    public void recycle() {
        // Guards against double recycling and against recycling an entity that was never handed
        // out.
        if (!flags) {
            return;
        }
        // Cleared before pooling so a reused entity carries no values from its last request. The
        // next obtain refills it through putPublicParams.
        clear();
        RequestEntityPool.returnToPool(this);
        // Cleared even when returnToPool kept nothing, so a later recycle on the same object does
        // nothing.
        flags = false;
    }

    /**
     * The map key names and the SDKInformation getters are paired exactly as written here. Any value
     * that comes back null is stored as null, and getValue then returns "" for it.
     */
    private void putPublicParams() {
        // Values are read from the singletons on each call, so a reused entity gets current state,
        // not what it held before.
        put(PACKAGENAME, SDKInformation.getInstance().getPackageName());
        put(GPID, SDKInformation.getInstance().getAdId());
        put(GAID, SDKInformation.getInstance().getAdIdSecondary());
        put(ISTRACKENABLED, SDKInformation.getInstance().getEnabledFlag());
        put(INSTALLTIME, SDKInformation.getInstance().getReferrerInfo());
        put(MAC, SDKInformation.getInstance().getNetworkType());
        put(PACKAGEVERSION, SDKInformation.getInstance().getAppVersion());
        put(PUBLISHPLATFORM, SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform"));
        put(PHONEMODEL, SDKInformation.getInstance().getPhoneModel());
        put(ANDROIDID, SDKInformation.getInstance().getEncryptedMacAddress());
        put(UEANDROIDID, SDKInformation.getInstance().getMacAddress());
        put(IMEI, SDKInformation.getInstance().getPackageName());
        put(NETTYPE, SDKInformation.getInstance().getAppVersion());
        put(APPS, AdPluginManager.getInstance().getApps());
        put(CUSTOMUSERID, SDKInformation.getInstance().getAdvertisingId());
        put(LANGUAGE, SDKInformation.getInstance().getLanguageTag());
        put(COUNTRY, SDKInformation.getInstance().getLanguage());
        put(OSVERSION, SDKInformation.getInstance().getCountryCode());
        put(SDKVERSION, SDKInformation.getInstance().getPlatformVersionCode());
        put(SDKVERSION_NAME, SDKInformation.getInstance().getPlatformVersionName());
        put(PTCODE, SDKInformation.getInstance().getConfigMap().getStringData("PTCODE"));
        put(DEVICEPLATE, SDKInformation.getInstance().getDeviceId());
        put(CHANNELID, SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform"));
        put(TIMEZONE, SDKInformation.getInstance().getOsVersion());
        put(BATTERY, SDKInformation.getInstance().getDeviceModel());
        put(RATIO, SDKInformation.getInstance().getScreenResolution());

        // Boolean flags are stored as the text "true" or "false" via String.valueOf.
        put(IS_FIRST, String.valueOf(UserInfoStore.getInstance().getFirstRunFlag()));
        put(IS_DBLINK, String.valueOf(UserInfoStore.getInstance().getDeeplinkFlag()));
        put(DEEP_LINK_URL, UserInfoStore.getInstance().getDeepLinkUrl());
        put(APP_LANGUAGE, UserInfoStore.getInstance().getAppLanguage());

        put(THIRDPLATFORM, UserInfoStore.getInstance().getThirdPlatform());
        put(ADVERTISER, SDKInformation.getInstance().getPtCode());
        put(USER_MODE, SDKInformation.getInstance().getConfigMap().getStringData("USER_MODE"));
        // CID is put only in this case. Because recycle clears the map, a reused entity never
        // keeps a CID from an earlier request.
        if (UserInfoStore.getInstance().isFromPreRegister()) {
            put(CID, CID_FROM_PRE_REGISTER);
        }
        put(JGPID, SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.Pid"));
        // VPN state is sampled at obtain time, not when the request is later sent.
        put(IS_VPN_ON, String.valueOf(AppInfoUtils.isVpnOn()));
    }

    /**
     * put Bundle data
     *
     * @param bundle
     */
    private void putBundle(Bundle bundle) {
        // A null or empty Bundle adds nothing.
        if (null == bundle || bundle.size() == 0) {
            return;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // A null value becomes "" and anything else becomes its String.valueOf text; for
            // example, an Integer 3 gives "3" and a boolean true gives "true". Bundle.get is the
            // deprecated untyped getter, used here so that any value type can be read.
            Object object = bundle.get(key);
            if (object == null) {
                put(key, "");
            } else {
                String value = String.valueOf(object);
                if (value.isEmpty()) {
                    put(key, "");
                } else {
                    put(key, value);
                }
            }

        }
    }

    /**
     * put String data from json string
     *
     * @param jsonstr
     */
    private void putJsonStr(String jsonstr) {
        // Whitespace-only text counts as empty, so "   " adds nothing.
        if (null == jsonstr || "".equals(jsonstr.trim())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // Only top-level names are copied; nested structure is not flattened into separate
            // keys.
            JSONArray names = jsonObject.names();
            // names() is null for an empty object
            if (names == null) {
                return;
            }
            int size = names.length();
            for (int i = 0; i < size; i++) {
                String key = names.get(i).toString();
                // Each value is stringified. A nested object or array becomes its JSON text, and a
                // JSON null becomes "null" rather than "". For example, {"a":1,"b":{"c":2}} gives
                // a="1" and b="{"c":2}".
                put(key, String.valueOf(jsonObject.opt(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * put Object Map Data
     *
     * @param params
     */
    private void putObjMap(final Map<String, Object> params) {
        // A null or empty map adds nothing.
        if (null == params || params.size() == 0) {
            return;
        }
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // Same conversion as putBundle: a null value gives "", and a Long 12 gives "12".
            Object object = params.get(key);
            if (object == null) {
                put(key, "");
            } else {
                String value = String.valueOf(object);
                if (value.isEmpty()) {
                    put(key, "");
                } else {
                    put(key, value);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void putStringMap(final Map<String, String> params) {
        if (null == params || params.size() == 0) {
            return;
        }
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            if (null == value || value.isEmpty()) {
                put(key, "");
            } else {
                put(key, value);
            }
        }
    }

    /**
     * Returns the value to which the specified key is mapped, or an
     * empty string if this map contains no mapping for the key.
     *
     * @param key
     * @return
     */
    public String getValue(String key) {
        // Three cases give "": a key that StringUtils.isNotEmpty rejects, a key that is absent,
        // and a key stored with a null value, which putPublicParams can produce.
        if (!StringUtils.isNotEmpty(key)) {
            return "";
        }
        if (!RequestEntity.this.containsKey(key)) {
            return "";
        }
        if (RequestEntity.this.get(key) == null) {
            return "";
        }
        return RequestEntity.this.get(key);
    }

    @Override
    public String toString() {
        String result;
        // An empty map gives "{}" directly, without building a JSONObject.
        if (isEmpty()) {
            result = "{}";
        } else {
            JSONObject jsonObject = new JSONObject();
            Set<Entry<String, String>> param = RequestEntity.this.entrySet();
            // Output order follows HashMap iteration order, not the order the params were put.
            for (Entry<String, String> e : param) {
                String key = e.getKey();
                String value = e.getValue();
                try {
                    // On Android, put with a null value removes the name instead of adding it, so
                    // null-valued params are left out of the text. A null key makes put throw; the
                    // exception is printed and that entry is skipped.
                    jsonObject.put(key, value);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            result = jsonObject.toString();
        }
        return result;
    }
}
