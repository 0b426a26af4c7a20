/*
 * Holds one cached login: the user type, a unique id and the raw login result JSON, whose "data"
 * object carries LOGIN_TOKEN and TIMESTAMP. The getters read those nested fields defensively and
 * return an empty string when the result or its data object is absent. isExpired compares
 * TIMESTAMP, in seconds, against the current clock and a twelve-hour window. Instances come from
 * the public constructor or the Builder, and this class does not change their fields afterwards.
 */
package com.lanrato.riversdk.logincache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

public class LoginCache {
    //12小时
    private static final long EXPIRE_TIME_SECONDS = 43200;
    private UserType loginType;
    private String loginUniqueId;
    private JSONObject loginResult;

    private LoginCache() {

    }

    public LoginCache(UserType loginType, String loginUniqueId, JSONObject loginResult) {
        this.loginType = loginType;
        this.loginUniqueId = loginUniqueId;
        this.loginResult = loginResult;
    }

    public String getLoginToken() {
        if (loginResult == null) {
            return "";
        }
        JSONObject resultData = loginResult.optJSONObject("data");
        if (resultData != null) {
            return resultData.optString("LOGIN_TOKEN");
        }
        return "";
    }


    public String getTimestamp() {
        if (loginResult == null) {
            return "";
        }
        JSONObject resultData = loginResult.optJSONObject("data");
        if (resultData != null) {
            return resultData.optString("TIMESTAMP");
        }
        return "";
    }

    public JSONObject getLoginResult() {
        return loginResult;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getLoginUniqueId() {
        return loginUniqueId;
    }

    /**
     * A missing result, a missing data object or a TIMESTAMP that cannot be parsed as a long all
     * leave timestamp at 0, so the cache counts as expired.
     */
    public boolean isExpired() {
        if (loginResult == null) {
            return true;
        }
        long timestamp = 0;
        try {
            JSONObject resultData = loginResult.optJSONObject("data");
            if (resultData != null) {
                timestamp = Long.parseLong(resultData.optString("TIMESTAMP"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (timestamp == 0) {
            return true;
        }
        // Example: a TIMESTAMP of 1000 and a clock of 44,200,000 ms give 44200 − 1000 = 43200,
        // which meets the limit, so the cache is expired; one second earlier it is still valid.
        return System.currentTimeMillis() / 1000 - timestamp >= EXPIRE_TIME_SECONDS;
    }

    @Override
    public String toString() {
        return "LoginCache{" +
                "loginType=" + loginType +
                "loginUniqueId=" + loginUniqueId +
                ", loginResult=" + loginResult +
                '}';
    }

    /**
     * Setters return the builder for chaining, and any field left unset is passed to the
     * constructor as null.
     */
    public static final class Builder {
        private UserType loginType;
        private String loginUniqueId;
        private JSONObject loginResult;

        public Builder() {

        }

        public LoginCache build() {
            return new LoginCache(loginType, loginUniqueId, loginResult);
        }

        public Builder setLoginResult(JSONObject loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public Builder setLoginType(UserType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setLoginUniqueId(String loginUniqueId) {
            this.loginUniqueId = loginUniqueId;
            return this;
        }
    }
}
