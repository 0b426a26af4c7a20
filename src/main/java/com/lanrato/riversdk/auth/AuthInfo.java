/*
 * Holds one login result (user type, uid, token, timestamp and expiry time) and converts it to and
 * from a JSONObject so it can be cached as a string. AuthInfoManager writes the cache with
 * toJsonObject and reads it back with fromJsonObject. The expired flag is not written to JSON.
 */
package com.lanrato.riversdk.auth;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息, 可序列化为JSON缓存到本地
 */
public class AuthInfo {
    private UserType loginType;
    private String uid;
    private String timestamp;
    private String token;
    private long expireTime;
    private boolean expired;

    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_UID = "uid";
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_GAME_TOKEN = "gameToken";
    public static final String KEY_EXPIRE_TIME="expireTime";

    public AuthInfo(UserType loginType, String uid, String token, String timeStamp, long expireTime) {
        // Of these defaults only expired survives, because the constructor never assigns it, so
        // every new instance reports expired as true until setExpired is called.
        this.loginType = UserType.NULL_TYPE;
        this.expireTime = 0l;
        this.expired = true;

        this.loginType = loginType;
        this.uid = uid;
        this.token = token;
        this.timestamp = timeStamp;
        this.expireTime = expireTime;
    }

    @Deprecated
    public long getExpireTime() {
        return expireTime;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getGameToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    @Deprecated
    public boolean isExpired() {
        return expired;
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "originLoginType=" + loginType +
                ", uid='" + uid + '\'' +
                ", timeStamp=" + timestamp +
                ", gameToken='" + token + '\'' +
                ", expireTime=" + expireTime +
                ", isExpired=" + expired +
                '}';
    }

    @Deprecated
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The type is stored by enum name and read back through UserType.toUserType; a null
        // loginType makes name() throw a NullPointerException here.
        jsonObject.put(KEY_USER_TYPE, loginType.name());
        jsonObject.put(KEY_UID, uid);
        jsonObject.put(KEY_TIMESTAMP, timestamp);
        jsonObject.put(KEY_GAME_TOKEN, token);
        jsonObject.put(KEY_EXPIRE_TIME,expireTime);
        return jsonObject;
    }

    public static AuthInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        // The four string keys are required, so getString throws JSONException if any one is
        // absent.
        UserType loginType = UserType.toUserType(jsonObject.getString(KEY_USER_TYPE));
        String uid = jsonObject.getString(KEY_UID);
        String token = jsonObject.getString(KEY_GAME_TOKEN);
        String timeStamp = jsonObject.getString(KEY_TIMESTAMP);
        // optLong gives 0 when the key is missing or not numeric, so a cached object without
        // expireTime still loads.
        long expireTime=jsonObject.optLong(KEY_EXPIRE_TIME);
        return new AuthInfo(loginType, uid,token,timeStamp,expireTime);
    }
}
