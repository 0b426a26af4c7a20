/*
 * Keeps login-related values in two SharedPreferences files through SpUtils. SP_NAME holds lasting
 * settings and saved credentials, and REALTIME_SP_NAME holds the current session: user id, tokens,
 * login status, current user type, bind flag and role. The session file can be wiped in one call
 * by clearRealtimeLogin. Most methods are thin wrappers that fix a key and a default value.
 * saveAccountToList, getAccounts and removeAccount share one comma-separated list under
 * PREF_ACCOUNTS. updateUserProfile and setRoleInfo copy server data into the UserInfoStore
 * singleton and then into the session file.
 */
package com.lanrato.riversdk.login3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.model.PreferenceProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录相关数据的本地存储
 */
public class AppsCache implements PreferenceProvider {
    /**
     * Log tag used by updateUserProfile when it reports a missing id or account and when it logs
     * the incoming user id.
     */
    public static final String TAG = "LoginDao";
    public static final int VERSION = 3;

    /**
     * Session file. clearRealtimeLogin empties it as a whole, so every key written through the
     * setRealtime helpers, setRoleInfo or updateUserProfile is lost together.
     */
    protected static String REALTIME_SP_NAME = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /**
     * Lasting file. It is the target of every PreferenceProvider override below, so values set
     * through them survive clearRealtimeLogin.
     */
    protected static String SP_NAME = "RIVERSDK_LOGIN_SP_STORAGE";

    @Override
    public void setBool(Context context, String field, boolean isChecked) {
        SpUtils.putBoolean(context, SP_NAME, field, isChecked);
    }

    @Override
    public boolean getBool(Context context, String field, boolean defVal) {
        return SpUtils.getBoolean(context, SP_NAME, field, defVal);
    }

    @Override
    public void setInt(Context context, String field, int value) {
        SpUtils.putInt(context, SP_NAME, field, value);
    }

    @Override
    public int getInt(Context context, String field, int defVal) {
        return SpUtils.getInt(context, SP_NAME, field, defVal);
    }

    @Override
    public void setLong(Context context, String field, long value) {
        SpUtils.putLong(context, SP_NAME, field, value);
    }

    @Override
    public long getLong(Context context, String field, long defVal) {
        return SpUtils.getLong(context, SP_NAME, field, defVal);
    }

    @Override
    public void setString(Context context, String field, String value) {
        SpUtils.putString(context, SP_NAME, field, value);
    }

    /**
     * Writes every entry of the bundle into SP_NAME with one SpUtils.putBundle call. The keys come
     * from the bundle, so a caller picks them.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        SpUtils.putBundle(context, SP_NAME, bundle);
    }

    @Override
    public String getString(Context context, String field, String defVal) {
        return SpUtils.getString(context, SP_NAME, field, defVal);
    }

    /**
     * Returns "" when no id has been stored yet; the signature getter below behaves the same way.
     */
    public String getDmmGamesId(Context context) {
        return getString(context, "PREF_DMM_GAMESID", "");
    }

    public String getDmmGamesIdSignature(Context context) {
        return getString(context, "PREF_DMM_GAMESID_SIGNATURE", "");
    }

    /**
     * Both values go into one bundle and one setBundle call. The capacity of 4 is only an initial
     * size hint for two entries.
     */
    public void setDmmGamesId(Context context, String dmmGamesId, String dmmGamesIdSignature) {
        Bundle bundle = new Bundle(4);
        bundle.putString("PREF_DMM_GAMESID", dmmGamesId);
        bundle.putString("PREF_DMM_GAMESID_SIGNATURE", dmmGamesIdSignature);
        setBundle(context, bundle);
    }

    public String getGpid(Context context) {
        return getString(context, "PREF_GPID", "");
    }

    public void setGpid(Context context, String gpid) {
        setString(context, "PREF_GPID", gpid);
    }

    public String getApps(Context context) {
        return getString(context, "PREF_APPS", "");
    }

    public void setApps(Context context, String appid) {
        setString(context, "PREF_APPS", appid);
    }

    public String getAuthLogin(Context context) {
        return getString(context, "PREF_AUTH_LOGIN", "");
    }

    public void setAuthLogin(Context context, String tokenInfo) {
        setString(context, "PREF_AUTH_LOGIN", tokenInfo);
    }

    /**
     * Removes the key instead of writing an empty value; getAuthLogin then falls back to its
     * default "".
     */
    public void clearAuthLogin(Context context) {
        SpUtils.remove(context, SP_NAME, "PREF_AUTH_LOGIN");
    }

    /**
     * Returns 0 when no locale has been stored.
     */
    public int getAppLocale(Context context) {
        return getInt(context, "PREF_APP_LOCALE", 0);
    }

    public void setAppLocale(Context context, int locale) {
        setInt(context, "PREF_APP_LOCALE", locale);
    }

    public String getAppLanguage(Context context) {
        return getString(context, "PREF_APPLANGUAGE", "");
    }

    public void setAppLanguage(Context context, String language) {
        setString(context, "PREF_APPLANGUAGE", language);
    }

    /**
     * 获取用户名
     */
    public String getUsername(Context context) {
        return getString(context, "PREF_USERNAME", "");
    }

    public void setUsername(Context context, String value) {
        setString(context, "PREF_USERNAME", value);
    }

    /**
     * 获取密码
     */
    public String getPassword(Context context) {
        return getString(context, "PREF_PWD", "");
    }

    public void setPassword(Context context, String value) {
        setString(context, "PREF_PWD", value);
    }

    /**
     * Uses the same key name as getUsername but reads the session file, so the two values are kept
     * apart and only this one is cleared by clearRealtimeLogin.
     */
    public String getRealtimeUsername(Context context) {
        return getRealtimeString(context, "PREF_USERNAME", "");
    }

    public void setRealtimeUsername(Context context, String value) {
        setRealtimeString(context, "PREF_USERNAME", value);
    }

    /**
     * 获取登录成功返回的用户ID
     */
    public String getUserId(Context context) {
        // Reads the session file. The value is written by setRealtimeUserId or by
        // updateUserProfile under PREF_USERID.
        return getRealtimeString(context, "PREF_USERID", "");
    }

    public void setRealtimeUserId(Context context, String value) {
        setRealtimeString(context, "PREF_USERID", value);
    }

    /**
     * Defaults to false, so the user reads as not logged in after clearRealtimeLogin until
     * updateUserProfile or setLoginStatus writes true again.
     */
    public boolean isLoginStatus(Context context) {
        return getRealtimeBool(context, "PREF_LOGON_STATUS", false);
    }

    public void setLoginStatus(Context context, boolean isChecked) {
        setRealtimeBool(context, "PREF_LOGON_STATUS", isChecked);
    }

    /**
     * 获取登录成功返回的登录token
     */
    public String getLoginToken(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TOKEN", "");
    }

    public String getGameToken(Context context) {
        return getRealtimeString(context, "PREF_GAME_TOKEN", "");
    }

    public String getLoginTimestamp(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TIMESTAMP", "");
    }

    /**
     * The default is the string form of NULL_TYPE, which goes through UserType.toUserType like any
     * stored value.
     */
    public UserType getCurUserType(Context context) {
        String cur = getRealtimeString(context, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString());
        return UserType.toUserType(cur);
    }

    /**
     * A null type is ignored, and the earlier stored value stays.
     */
    public void setCurUserType(Context context, UserType value) {
        if (value != null) {
            setRealtimeString(context, "PREF_CUR_USERTYPE", value.toString());
        }
    }

    public boolean isAutoLogon(Context context) {
        return getBool(context, "PREF_AUTO_LOGON_FLAG", false);
    }

    public void setAutoLogonFlag(Context context, boolean isChecked) {
        setBool(context, "PREF_AUTO_LOGON_FLAG", isChecked);
    }

    /**
     * 获取第一次登录标记，默认为1
     */
    public int getFirstLogonFlag(Context context) {
        // Returns 1 when the flag has never been set.
        return getInt(context, "PREF_FIRST_LOGON_FLAG", 1);
    }

    /**
     * 设置第一次登录标记
     */
    public void setFirstLogonFlag(Context context, int value) {
        setInt(context, "PREF_FIRST_LOGON_FLAG", value);
    }

    /**
     * Returns the raw stored string of the lasting PREF_USERTYPE key, which saveAccount writes. It
     * is a different key from the session PREF_CUR_USERTYPE.
     */
    public String getUserTypeName(Context context) {
        return getString(context, "PREF_USERTYPE", "");
    }

    public void setUserType(Context context, UserType userType) {
        if (userType != null) {
            setString(context, "PREF_USERTYPE", userType.toString());
        }
    }

    /**
     * 设置第一次登录的账号
     */
    public void setFirstLoginAccount(Context context, String account) {
        setString(context, "PREF_FIRST_LOGINACCOUNT", account);
    }

    /**
     * 第一次登录的账号
     */
    public String getFirstLoginAccount(Context context) {
        return getString(context, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public String getFirstUserId(Context context) {
        return getString(context, "PREF_FIRST_USERID", "");
    }

    public void setFirstUserId(Context context, String value) {
        setString(context, "PREF_FIRST_USERID", value);
    }

    public void setScreenOrientation(Context context, int screenOrientation) {
        setInt(context, "PREF_SCREEN_ORIENTATION", screenOrientation);
    }

    public int getScreenOrientation(Context context) {
        // Returns -1 when no orientation has been stored.
        return getInt(context, "PREF_SCREEN_ORIENTATION", -1);
    }

    public int getDeeplinkFlag(Context context) {
        return getInt(context, "PREF_DEEPLINK_FLAG", 0);
    }

    public void setDeeplinkFlag(Context context, int flag) {
        setInt(context, "PREF_DEEPLINK_FLAG", flag);
    }

    public String getDeeplinkUrl(Context context) {
        return getString(context, "PREF_DEEPLINK_URL", "");
    }

    public void setDeeplinkUrl(Context context, String deeplinkUrl) {
        setString(context, "PREF_DEEPLINK_URL", deeplinkUrl);
    }

    /**
     * 判断当前账号是否已绑定
     * 绑定：true 未绑定：false
     */
    public boolean isBind(Context context) {
        // The session flag is written by setBind or by updateUserProfile, so clearRealtimeLogin
        // resets it to false.
        return getRealtimeBool(context, "PREF_ISBIND", false);
    }

    public void setBind(Context context, boolean isBind) {
        setRealtimeBool(context, "PREF_ISBIND", isBind);
    }

    /**
     * 获取自定义用户id
     */
    public String getCustomUserId(Context context) {
        return getString(context, "PREF_CUSTOM_USERID", "");
    }

    public void setCustomUserId(Context context, String id) {
        setString(context, "PREF_CUSTOM_USERID", id);
    }

    public boolean isAutoLoginV2(Context context) {
        return getBool(context, "PREF_AUTOLOGIN_V2", false);
    }

    /**
     * 设置是否自动登录标志位
     */
    public void setAutoLoginV2(Context context, boolean value) {
        setBool(context, "PREF_AUTOLOGIN_V2", value);
    }

    /**
     * 获取第三方平台标识
     */
    public String getThirdPlatform(Context context) {
        // The key is stored exactly as spelled here; changing the spelling would stop reads of
        // values saved earlier.
        return getString(context, "PREF_THRID_PLATFORM", "");
    }

    /**
     * 设置第三方平台标识
     */
    public void setThirdPlatform(Context context, String value) {
        setString(context, "PREF_THRID_PLATFORM", value);
    }

    /**
     * The four role getters read the session file. setRoleInfo writes their keys there, and each
     * falls back to "" after clearRealtimeLogin.
     */
    public String getServerCode(Context context) {
        return getRealtimeString(context, "PREF_SERVER_CODE", "");
    }

    public String getRoleId(Context context) {
        return getRealtimeString(context, "PREF_ROLE_ID", "");
    }

    public String getRoleName(Context context) {
        return getRealtimeString(context, "PREF_ROLE_NAME", "");
    }

    public String getRoleLevel(Context context) {
        return getRealtimeString(context, "PREF_ROLE_LEVEL", "");
    }

    /**
     * 储存多账号
     * <br>以 "账号-密码," 的形式保存，最新的在最前，最多保留3个
     */
    public void saveAccountToList(Context context, String account, String pwd) {
        // An empty account or password leaves the stored list untouched.
        if (StringUtils.isEmpty(account)
                || StringUtils.isEmpty(pwd)) {
            return;
        }
        String medStr = "";
        String tmpStr = getString(context, "PREF_ACCOUNTS", "");
        boolean isExist = false;
        // Entries are parsed back by splitting at the first '-'. The account part must therefore
        // not contain '-', and neither part may contain ','.
        String accounts = account + "-" + pwd;
        if (StringUtils.isNotEmpty(tmpStr)) {
            // String.split drops trailing empty strings, so a list such as "a-1,b-2," gives two
            // items.
            String[] dataArr = tmpStr.split(",");
            // A stored value made only of commas splits into zero items, and the method returns
            // without writing anything.
            if (dataArr == null || dataArr.length == 0) {
                return;
            }
            for (int i = 0, size = dataArr.length; i < size; i++) {
                String item = dataArr[i];
                // A limit of 2 splits only at the first '-', so a password may contain '-'. Items
                // with no '-' are skipped.
                String[] logs = item.split("-", 2);
                if (logs.length < 2) {
                    continue;
                }
                String username = logs[0];
                String userPwd = logs[1];
                // A known account keeps its place in the list. A changed password is replaced in
                // place and the list is rejoined with a trailing comma, so "a-1,b-2," with b and 3
                // becomes "a-1,b-3,". The same password leaves the string as it was.
                if (username.equals(account)) {
                    if (!userPwd.equals(pwd)) {
                        dataArr[i] = accounts;
                        medStr = TextUtils.join(",", dataArr) + ",";
                    } else {
                        medStr = tmpStr;
                    }
                    isExist = true;
                    break;
                }
            }
            // A new account always goes to the front.
            if (!isExist) {
                int lenth = dataArr.length;
                // Fewer than three items: the whole old string, which already ends in a comma, is
                // appended. "a-1," with c and 9 becomes "c-9,a-1,".
                if (lenth < 3) {
                    medStr = accounts + "," + tmpStr;
                } else {
                    // Three or more items: only the first two old items are kept after the new
                    // one, which caps the list at three. "a-1,b-2,c-3," with d and 4 becomes
                    // "d-4,a-1,b-2,". Skipped malformed items still count toward the length here.
                    StringBuffer sb = new StringBuffer();
                    sb.append(accounts).append(",");
                    for (int i = 0; i < 2; i++) {
                        sb.append(dataArr[i]).append(",");
                    }
                    medStr = sb.toString();
                }
            }
        } else {
            // The first entry ever stored becomes "account-password," with the trailing comma used
            // by every other branch.
            medStr = accounts + ",";
        }
        setString(context, "PREF_ACCOUNTS", medStr);
    }

    /**
     * 获取多账号
     */
    public List<UserInfo> getAccounts(Context context) {
        // Returns an empty list, never null, when nothing is stored.
        String tmpStr = getString(context, "PREF_ACCOUNTS", "");
        List<UserInfo> retList = new ArrayList<UserInfo>();
        if (StringUtils.isNotEmpty(tmpStr)) {
            String[] dataArr = tmpStr.split(",");
            if (dataArr == null || dataArr.length == 0) {
                return retList;
            }
            for (int i = 0; i < dataArr.length; i++) {
                String item = dataArr[i];
                String[] logs = item.split("-", 2);
                if (logs.length < 2) {
                    continue;
                }
                // Entries come out in stored order, newest first, with the account and password
                // split at the first '-'.
                retList.add(new UserInfo(logs[0], logs[1]));
            }
        }
        return retList;
    }

    /**
     * 清空多账号
     */
    public void clearAccounts(Context context) {
        SpUtils.remove(context, SP_NAME, "PREF_ACCOUNTS");
    }

    /**
     * 移除指定的账号信息
     */
    public void removeAccount(Context context, String account) {
        String tmpStr = getString(context, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(tmpStr)) {
            String[] dataArr = tmpStr.split(",");
            if (dataArr == null || dataArr.length == 0) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < dataArr.length; i++) {
                // The prefix match on account plus '-' removes every entry for that account.
                // Malformed items without a '-' are kept.
                if (!dataArr[i].startsWith(account + "-")) {
                    sb.append(dataArr[i]).append(",");
                }
            }
            // Rewrites the list even if nothing matched. Removing every entry stores "" instead of
            // deleting the key, and getAccounts treats that as an empty list.
            setString(context, "PREF_ACCOUNTS", sb.toString());
        }
    }

    /**
     * Only NORMAL_TYPE with a non-empty account and password stores the username, password and
     * list entry. Every call still records the type, which setUserType skips when null, and turns
     * auto logon on.
     */
    public void saveAccount(Context context, String account, String password, UserType type) {
        if (UserType.NORMAL_TYPE == type) {
            if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
                setUsername(context, account);
                setPassword(context, password);
                saveAccountToList(context, account, password);
            }
        }
        setUserType(context, type);
        setAutoLogonFlag(context, true);
    }

    /**
     * Clears only the session file. Saved credentials, the account list and other lasting settings
     * stay.
     */
    public void clearRealtimeLogin(Context context) {
        SpUtils.clear(context, REALTIME_SP_NAME);
    }

    public void setRealtimeValue(Context context, String key, Object value) {
        putValue(context, REALTIME_SP_NAME, key, value);
    }

    public void setValue(Context context, String key, Object value) {
        putValue(context, SP_NAME, key, value);
    }

    /**
     * Only String, Integer and Boolean values are written. Null and any other type, such as Long,
     * are skipped with no error.
     */
    protected void putValue(Context context, String dbName, String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                SpUtils.putString(context, dbName, key, value.toString());
            } else if (value instanceof Integer) {
                int i = ((Integer) value).intValue();
                SpUtils.putInt(context, dbName, key, i);
            } else if (value instanceof Boolean) {
                boolean i = ((Boolean) value).booleanValue();
                SpUtils.putBoolean(context, dbName, key, i);
            }
        }
    }

    protected void setRealtimeBundle(Context context, Bundle bundle) {
        SpUtils.putBundle(context, REALTIME_SP_NAME, bundle);
    }

    protected void setRealtimeString(Context context, String field, String value) {
        SpUtils.putString(context, REALTIME_SP_NAME, field, value);
    }

    /**
     * Updates the in-memory store first, then writes the same four values to the session file in
     * one putBundle call, where the role getters read them.
     */
    public void setRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        UserInfoStore.getInstance().setServerId(serverCode);
        UserInfoStore.getInstance().setRoleId(roleId);
        UserInfoStore.getInstance().setRoleName(roleName);
        UserInfoStore.getInstance().setRoleLevel(roleLevel);

        Bundle bundle = new Bundle(4);
        bundle.putString("PREF_SERVER_CODE", serverCode);
        bundle.putString("PREF_ROLE_ID", roleId);
        bundle.putString("PREF_ROLE_NAME", roleName);
        bundle.putString("PREF_ROLE_LEVEL", roleLevel);
        setRealtimeBundle(context, bundle);
    }

    protected String getRealtimeString(Context context, String field, String defVal) {
        return SpUtils.getString(context, REALTIME_SP_NAME, field, defVal);
    }

    protected void setRealtimeBool(Context context, String field, boolean isChecked) {
        SpUtils.putBoolean(context, REALTIME_SP_NAME, field, isChecked);
    }

    protected boolean getRealtimeBool(Context context, String field, boolean defVal) {
        return SpUtils.getBoolean(context, REALTIME_SP_NAME, field, defVal);
    }

    protected void setRealtimeInt(Context context, String field, int value) {
        SpUtils.putInt(context, REALTIME_SP_NAME, field, value);
    }

    protected int getRealtimeInt(Context context, String field, int defVal) {
        return SpUtils.getInt(context, REALTIME_SP_NAME, field, defVal);
    }

    protected void setRealtimeLong(Context context, String field, long value) {
        SpUtils.putLong(context, REALTIME_SP_NAME, field, value);
    }

    protected long getRealtimeLong(Context context, String field, long defVal) {
        return SpUtils.getLong(context, REALTIME_SP_NAME, field, defVal);
    }

    public void updateUserProfile(Context context, UserType userType, JSONObject dataObject) {
        // A null response changes neither the in-memory store nor the files.
        if (dataObject == null) {
            return;
        }
        // optString returns "" for a missing key, so a response without ID or LOGIN_ACCOUNT is
        // logged as an error and nothing is stored.
        if (StringUtils.isEmpty(dataObject.optString("ID"))
                || StringUtils.isEmpty(dataObject.optString("LOGIN_ACCOUNT"))) {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(TAG, "updateUserProfile userId:" + dataObject.optString("ID"));
        String userId = dataObject.optString("ID");
        // The same id is recorded as both the current and the first-login user id.
        UserInfoStore.getInstance().setUserId(userId);
        UserInfoStore.getInstance().setFirstLoginUid(userId);
        String bindingUser = dataObject.optString("BINDING_USER");
        UserInfoStore.getInstance().setBindingUser(bindingUser);
        String userName = dataObject.optString("LOGIN_ACCOUNT");
        UserInfoStore.getInstance().setLoginAccount(userName);
        UserInfoStore.getInstance().setFirstLoginAccount(userName);
        // Missing tokens or timestamp become "" through optString and are stored that way.
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInfoStore.getInstance().setGameToken(gameToken);
        UserInfoStore.getInstance().setLoginToken(loginToken);
        String timestamp = dataObject.optString("TIMESTAMP");
        UserInfoStore.getInstance().setTimeStamp(timestamp);
        UserInfoStore.getInstance().setLoginStatus(true);
        if (userType != null) {
            UserInfoStore.getInstance().setUserType(userType);
        }
        boolean isBind = false;
        // optInt returns 0 for a missing key. IS_BINDING of 1 marks the user bound and swaps the
        // login account for BINDING_USER, while the first-login account keeps LOGIN_ACCOUNT. With
        // IS_BINDING other than 1, a USER_TYPE of 0 or a missing USER_TYPE also counts as bound.
        // {IS_BINDING:0, USER_TYPE:1} gives not bound.
        if (dataObject.optInt("IS_BINDING") == 1) {
            isBind = true;
            UserInfoStore.getInstance().setLoginAccount(bindingUser);
            userName = bindingUser;
        } else if (dataObject.optInt("USER_TYPE") == 0) {
            isBind = true;
        }
        UserInfoStore.getInstance().setBound(isBind);
        // All session keys go to the session file in one putBundle call. PREF_LOGON_STATUS is set
        // to true, so isLoginStatus reports logged in. PREF_CUR_USERTYPE is written only for a
        // non-null type; otherwise the earlier value stays.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_USERID", userId);
        bundle.putString("PREF_BINDINGUSER", bindingUser);
        bundle.putString("PREF_LOGINACCOUNT", userName);
        bundle.putBoolean("PREF_LOGON_STATUS", true);
        bundle.putString("PREF_LOGIN_TOKEN", loginToken);
        bundle.putString("PREF_GAME_TOKEN", gameToken);
        bundle.putString("PREF_LOGIN_TIMESTAMP", timestamp);
        if (userType != null) {
            bundle.putString("PREF_CUR_USERTYPE", userType.toString());
        }
        bundle.putBoolean("PREF_ISBIND", isBind);
        setRealtimeBundle(context, bundle);
    }
}
