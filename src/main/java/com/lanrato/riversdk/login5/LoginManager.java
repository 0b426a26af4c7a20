/*
 * Runs third-party sign-in and authorisation for several platforms on Android. The login overloads
 * dispatch on UserType to a per-platform login method. That method calls a request method, which
 * fills the platform's PlatformInfo config on first use from resources or the SDK config, then
 * calls startAuth. startAuth builds an AuthAction whose ThirdAuthCallback hands the platform's
 * result Bundle back to an anonymous AuthListener. On success that listener pulls the
 * platform-specific keys and passes them to an empty protected doXxxLogin hook for subclasses.
 * requestAuth runs the same requests with action 1 and reports only success or failure. The latest
 * AuthAction lives in one shared field, so the host must forward onActivityResult and call
 * release.
 */
package com.lanrato.riversdk.login5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityFilter;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SdkBundleFactory;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ActivityBoundCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.PurchaseEventReporter;
import com.lanrato.riversdk.listener2.AuthListener;
import com.lanrato.riversdk.login4.ThirdAuthCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private static final String TAG = "LoginManager";

    /**
     * ACTION_LOGIN is the code the authorisation-only flows pass to onSuccess. Action numbers
     * given to startAuth are plain 0 (login) and 1 (authorise).
     */
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_AUTH = 2;

    public final static String FACEBOOK = "facebook";
    public final static String GOOGLE = "google";
    public final static String TWITTER = "twitter";
    public final static String LINE = "line";
    public final static String NAVER = "naver";
    public final static String DIRLOGIN = "dirlogin";
    public final static String HUAWEI = "huawei";

    public final static String LOGIN = "login";
    public final static String REGISTER = "register";

    public final static String MIGRATE_CODE = "migrate_code";
    public final static String AUTO_LOGIN = "auto_login";

    /**
     * Holds the AuthAction of the most recent startAuth call and is replaced on each request.
     * onActivityResult and release reach only this one. It is null until the first request.
     */
    private AuthAction authAction;

    /**
     * 判断用户是否已经登录
     */
    public static boolean isUserLoggedIn() {
        return UserInfoStore.getInstance().isLoggedIn();
    }

    /**google play 授权与登录**/
    private void requestGoogleAuth(Activity activity, int action, AuthListener listener) {
        // Google Play config is filled on first use from the google_play_server_client_id string
        // resource. Once configured, later calls go straight to startAuth.
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.GOOGLEPLAY).isConfigured()) {
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);
            if (StringUtils.isNotEmpty(serverClientId)) {
                PlatformInfo.setGooglePlayConfig(serverClientId, UserInfoStore.getInstance().getScreenOrientation());
            } else {
                LogHelper.w(TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
                // With no server client id the request ends here without calling the listener, so
                // the caller's callback is never answered.
                return;
            }
        }
        startAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, action, listener);
    }

    /**google play 登录**/
    private void googleLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // Action 0 is the login flow. The success bundle carries the userId, authCode and idToken
        // that doGoogleLogin receives.
        requestGoogleAuth(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                String userId = params.getString("userId");
                String authCode = params.getString("authCode");
                String idToken = params.getString("idToken");
                doGoogleLogin(activity, userId, authCode, idToken, isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                // Cancel is reported as a failure with code -1 and the localised r1_user_cancel
                // text.
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                // The extra map is dropped, and errors share the failure path with cancel, so the
                // caller only ever sees onFailure here.
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * google play 授权回调
     */
    private void googleAuthCallback(Activity activity, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // Action 1 only authorises. On success no account data is passed on, just ACTION_LOGIN
        // with an empty map, and only when a callback was given.
        requestGoogleAuth(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                if (callback != null) {
                    callback.onSuccess(ACTION_LOGIN, new HashMap<String, String>());
                }
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    // Puts the code before the message, so code -1 with text "Cancelled" reaches
                    // the callback as "[-1]Cancelled".
                    errMsg = "[" + errCode + "]" + errMsg;
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 3rd requestAuth
     */
    protected void requestAuth(Activity activity, UserType userType, final ResultCallback2<Map<String, String>> callback) {
        LogHelper.i(TAG, activity, userType, callback);
        // Only the Google, Line and Naver branches use the given callback. Facebook, Twitter,
        // Huawei and VK are started without a listener, and any other type does nothing, so for
        // those the callback is never called here.
        switch (userType) {
            case FACEBOOK_TYPE:
                requestFacebookAuth(activity, 1, new Bundle(), null);
                break;
            case GOOGLE_TYPE:
                googleAuthCallback(activity, callback);
                break;
            case TWITTER_TYPE:
                requestTwitterAuth(activity, 1, null);
                break;
            case LINE_TYPE:
                lineAuthCallback(activity, callback);
                break;
            case NAVER_TYPE:
                naverAuthCallback(activity, callback);
                break;
            case HUAWEI_TYPE:
                requestHuaweiAuth(activity, 1, null);
                break;
            case VK_TYPE:
                requestVkAuth(activity, 1, null);
                break;
            default:
                break;
        }
    }

    /**
     * facebook 登录
     */
    private void facebookLogin(final Activity activity, final boolean isAutoLogin, final Bundle bundle, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // The caller's bundle reaches the authoriser as extras. The other platforms always get a
        // fresh empty Bundle through the four-argument startAuth.
        requestFacebookAuth(activity, 0, bundle, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String userId = result.getString("userId");
                String accessToken = result.getString("accessToken");
                // The literal "businessToken" is passed in doFacebookLogin's statusCode position.
                doFacebookLogin(activity, userId, accessToken, "businessToken", isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**华为游戏登录与授权**/
    private void requestHuaweiAuth(Activity activity, int action, AuthListener listener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.HUAWEI).isConfigured()) {
            // Huawei's app id is read from the SDK bundle rather than from string resources.
            String huaweiConfig = SDKInformation.getInstance().getSdkBundle().getStringData(
                    "com.huawei.hms.client.appid");
            String subStr = null;
            try {
                // Keeps everything from index 6 on, so a ten-character value leaves its last four
                // characters. A value of exactly six characters gives "", and a shorter or null
                // value throws. The exception is only logged and subStr stays null.
                subStr = huaweiConfig.substring(6);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "original text:" + huaweiConfig + " huaweiConfig.subString exception:" + e.getMessage());
            }

            // Both empty and null results take the else branch. Unlike Google, Huawei reports this
            // to a non-null listener as failure code 0 before returning.
            if (StringUtils.isNotEmpty(subStr)) {
                PlatformInfo.enableHuawei(subStr);
            } else {
                LogHelper.e(TAG, "requestAuthHuaweiApi the params is empty!");
                if (listener != null) {
                    listener.onFailure(0, "the params is empty!");
                }
                return;
            }
        }
        // Runs with whatever config was set earlier, or the one just enabled above.
        startAuth(activity, PlatformInfo.Platform.HUAWEI, action, listener);
    }

    /**华为游戏登录**/
    private void huaweiLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestHuaweiAuth(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                // Huawei's success bundle carries ts, playerId, playerLevel and playerSign. These
                // are passed to doHuaweiLogin in that order.
                String ts = params.getString("ts");
                String playerId = params.getString("playerId");
                String playerLevel = params.getString("playerLevel");
                String sign = params.getString("playerSign");
                doHuaweiLogin(activity, ts, playerId, playerLevel, sign,isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                // Huawei forwards errors to callback.onError rather than folding them into
                // onFailure as the Google and Facebook login flows do.
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * huawei 登录
     */
    protected void doHuaweiLogin(Activity activity, String timeStamp, String playerId, String playerLevel, String playerSsign, boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {

    }

    /**
     * 用户通过第三方账户发起的登录
     */
    protected void login(Activity activity, UserType userType, ResultCallback2<Map<String, String>> callback) {
        // Convenience form: not an auto-login, with an empty extras bundle.
        login(activity, userType, false, new Bundle(), callback);
    }

    /**
     * 用户通过第三方账户发起的登录
     */
    protected void login(Activity activity, UserType userType, Bundle bundle, ResultCallback2<Map<String, String>> callback) {
        // Also not an auto-login. The given bundle is used only if the type is Facebook.
        login(activity, userType, false, bundle, callback);
    }

    /**
     * 用户通过第三方账户发起的登录
     */
    protected void login(Activity activity, UserType userType, boolean isAutoLogin, Bundle extras, ResultCallback2<Map<String, String>> callback) {
        LogHelper.i(TAG, activity, userType, isAutoLogin, extras, callback);
        // Each branch starts an asynchronous flow. The callback is answered later from the
        // platform listener or from a doXxxLogin override. Types not listed fall to default, so
        // nothing starts and the callback is never called. DMM is handled here but not in
        // requestAuth.
        switch (userType) {
            case FACEBOOK_TYPE:
                facebookLogin(activity, isAutoLogin, extras, callback);
                break;

            case GOOGLE_TYPE:
                googleLogin(activity, isAutoLogin, callback);
                break;
            case TWITTER_TYPE:
                twitterLogin(activity, isAutoLogin, callback);
                break;
            case LINE_TYPE:
                lineLogin(activity, isAutoLogin, callback);
                break;
            case NAVER_TYPE:
                naverLogin(activity, isAutoLogin, callback);
                break;
            case DMM_TYPE:
                dmmLogin(activity, isAutoLogin, callback);
                break;
            case HUAWEI_TYPE:
                huaweiLogin(activity,isAutoLogin,callback);
                break;
            case VK_TYPE:
                vkLogin(activity, isAutoLogin, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for null and for NULL_TYPE, NORMAL_TYPE, ANYNOMOUS_TYPE and MIGRATE_CODE. It
     * returns true for every other UserType value through the default branch.
     */
    public static boolean isThirdPartyUserType(UserType userType) {
        if (userType == null) return false;
        switch (userType) {
            case NULL_TYPE:
            case NORMAL_TYPE:
            case ANYNOMOUS_TYPE:
            case MIGRATE_CODE:
                return false;
            default:
                return true;
        }
    }

    /**
     * 请求第三方账号授权的
     *
     * @param activity
     * @param action
     * @param listener
     */
    private void startAuth(Activity activity, PlatformInfo.Platform platform, int action, AuthListener listener) {
        // Delegates with a freshly created empty Bundle as extras.
        startAuth(activity, platform, action, new Bundle(), listener);
    }

    /**
     * 请求第三方账号授权的
     *
     * @param activity
     * @param action
     * @param listener
     */
    private void startAuth(Activity activity, PlatformInfo.Platform platform, int action, Bundle extras, AuthListener listener) {
        // A new AuthAction is stored before authorising so a later onActivityResult reaches this
        // request. A second request started before the first returns takes over the field.
        authAction = new AuthAction();
        authAction.setPlatform(platform)
                .setAuthListener(new ThirdAuthCallback(UserType.toUserType(platform), listener))
                .authorize(activity, action, extras);
    }

    /**
     * Empty here. After a Google login succeeds, the caller's callback hears nothing unless a
     * subclass overrides this method and answers it.
     */
    protected void doGoogleLogin(Activity activity, String userId, String authCode, String idToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> callback) {
    }

    /**
     * Forward the host activity's onActivityResult here so the platform flow can finish. Before
     * any request has started, the call does nothing.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (authAction != null) {
            authAction.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 释放插件资源
     */
    public void release(Context context) {
        // Disposes only the latest AuthAction. Calling release before any request does nothing.
        if (authAction != null) {
            authAction.dispose(context);
        }
    }

    /**
     * Otherwise, shows msg as a toast when showToast is set. It then passes the code and message
     * to the registered LOGIN callback, but only if that callback is an ActivityBoundCallback.
     */
    public static void onLoginError(Activity activity, int errorCode, String msg, boolean showToast) {
        if (StringUtils.isEmpty(msg)) {
            // 错误信息为空时，不处理
            return;
        }
        if (showToast) {
            ToastUtil.toastByDataDefaultGravity(activity, msg);
        }
        SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (callback instanceof ActivityBoundCallback) {
            ((ActivityBoundCallback) callback).handleError(activity, errorCode, msg);
        }
    }

    /**
     * Builds a JSON payload of the message, the code, the current user and the game and package
     * identifiers. It then reports the payload together with loginType through
     * PurchaseEventReporter.reportLoginFailed.
     */
    public static void reportLoginError(Context context, int errorCode, String loginType, String msg) {
        LogHelper.i(TAG, context, errorCode, loginType, msg);
        // User id and login account are whatever UserInfoStore holds at the moment of the call.
        String userId = UserInfoStore.getInstance().getUserId();
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        // Game id and code come from the PRODUCTID and GAMECODE keys of the SDK config map.
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String packageName = SDKInformation.getInstance().getPackageName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("userId", userId);
            jsonObject.put("gameId", gameId);
            jsonObject.put("gameCode", gameCode);
            jsonObject.put("packageName", packageName);
            jsonObject.put("loginAccount", loginAccount);
        } catch (JSONException e) {
            // A JSONException is only printed. The object, with whatever keys were added before
            // it, is still reported.
            e.printStackTrace();
        }
        PurchaseEventReporter.reportLoginFailed(context, loginType, jsonObject.toString());
    }

    /**facebook bind**/
    protected void requestFacebookAuth(Activity activity, int action, Bundle bundle, AuthListener listener) {
        // The Facebook app id comes from the SDK config map's FACEBOOK_APP_ID, not from string
        // resources. A missing id returns silently without calling the listener.
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.FACEBOOK).isConfigured()) {
            String facebookAppId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
            LogHelper.i(TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);
            if (StringUtils.isNotEmpty(facebookAppId)) {
                PlatformInfo.setFacebookAppId(facebookAppId);
            } else {
                LogHelper.w(TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
                return;
            }
        }
        // Facebook is the only platform that passes a caller-supplied bundle through the
        // five-argument startAuth.
        startAuth(activity, PlatformInfo.Platform.FACEBOOK, action, bundle, listener);
    }

    /**
     * 触发facebook登录
     */
    protected void doFacebookLogin(Activity activity, String userId, String accessToken, String statusCode, boolean isAutologin, ResultCallback2<Map<String, String>> callback) {
    }

    /**vk bind**/
    private void requestVkAuth(Activity activity, int action, AuthListener listener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.VK).isConfigured()) {
            // An id of 0 counts as missing config. It is reported to a non-null listener as
            // failure code 0.
            int appId = ResourceUtils.getIntegerId(activity.getApplicationContext(), "com_vk_sdk_AppId");
            if (appId != 0) {
                PlatformInfo.enableVk(appId);
            } else {
                LogHelper.e(TAG, "requestAuthVKApi the params is empty!");
                if (listener != null) {
                    listener.onFailure(0, "the params is empty!");
                }
                return;
            }
        }
        // Reached only when VK is configured, either earlier or just now through enableVk.
        startAuth(activity, PlatformInfo.Platform.VK, action, listener);
    }

    /**
     * vk 登录
     */
    private void vkLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestVkAuth(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                // VK's success bundle supplies accessToken and userId. These are passed to
                // doVkLogin token first.
                String token = params.getString("accessToken");
                String userId = params.getString("userId");
                doVkLogin(activity, token, userId, isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Empty here, so a successful VK authorisation answers the callback only if a subclass
     * overrides this.
     */
    protected void doVkLogin(Activity activity, String token, String userId, boolean isAutoLogin, ResultCallback2<Map<String, String>> callback) {
    }

    /**Twitter bind**/
    private void requestTwitterAuth(Activity activity, int action, AuthListener listener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.TWITTER).isConfigured()) {
            String twitterConsumerKey = ResourceUtils.getString(activity,
                    "com.twitter.sdk.android.CONSUMER_KEY");
            String twitterConsumerSecret = ResourceUtils.getString(activity,
                    "com.twitter.sdk.android.CONSUMER_SECRET");

            LogHelper.i(TAG, "requestAuthTwitterApi consumerKey=" + twitterConsumerKey +
                    " consumerSecret=" + (StringUtils.isNotEmpty(twitterConsumerSecret) ? "***" : twitterConsumerSecret));
            if (StringUtils.isNotEmpty(twitterConsumerKey) && StringUtils.isNotEmpty(twitterConsumerSecret)) {
                Object debug = SdkBundleFactory.getMetaData(activity, "RiverSDK.DebugMode");
                // When the RiverSDK.DebugMode meta-data is absent, debugMode defaults to true. A
                // present value is cast to Boolean.
                boolean debugMode = debug != null ? (Boolean) debug : true;
                PlatformInfo.setTwitterKeys(twitterConsumerKey, twitterConsumerSecret, debugMode);
            } else {
                LogHelper.w(TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
                // Missing key or secret ends the request silently, without a listener call.
                return;
            }
        }
        startAuth(activity, PlatformInfo.Platform.TWITTER, action, listener);
    }

    /**
     * twitter 登录
     */
    private void twitterLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {
        requestTwitterAuth(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                // Twitter's result keys use LOGIN_ names, unlike the camel-case keys read for the
                // other platforms.
                String userId = params.getString("LOGIN_USERID");
                String userName = params.getString("LOGIN_USERNAME");
                String token = params.getString("LOGIN_TOKEN");
                String secret = params.getString("LOGIN_SECRET");
                doTwitterLogin(activity, userId, userName, token, secret, isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                // Cancel uses a fixed English message here instead of the r1_user_cancel resource.
                onFailure(-1, "user cancel！");
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                // Errors join the failure path, and the extra map is dropped.
                onFailure(errCode, errMsg);

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // The callback always receives code 0 here, whatever code arrived. Cancel, errors
                // and failures therefore look alike by code and differ only in message.
                callback.onFailure(0, errMsg);
            }
        });
    }

    /**
     * Empty here. It receives the Twitter user id, name, token and secret when a subclass
     * overrides it.
     */
    protected void doTwitterLogin(Activity activity, String userId, String userName, String token, String secret, boolean isAutoLogin, ResultCallback2<Map<String, String>> callback) {
    }

    /**dmm bind**/
    private void requestDmmAuth(Activity activity, int action, AuthListener listener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.DMM).isConfigured()) {
            // DMM needs no resources or keys. It is enabled on first use, and the request always
            // goes on to startAuth.
            PlatformInfo.enableDmm();
        }
        startAuth(activity, PlatformInfo.Platform.DMM, action, listener);
    }

    /**
     * dmm login
     */
    private void dmmLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestDmmAuth(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                // The DMM result supplies the user id and its signature under the DMM_UID and
                // DMM_UID_SIGNATURE keys.
                String userId = params.getString("DMM_UID");
                String gamesIdSignature = params.getString("DMM_UID_SIGNATURE");
                doDmmLogin(activity, userId, gamesIdSignature, isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Empty here. A successful DMM login answers the callback only in an overriding subclass.
     */
    protected void doDmmLogin(Activity activity, String userId, String gamesIdSignature, boolean isAutologin, ResultCallback2<Map<String, String>> callback) {
    }

    /**
     * A Facebook login starts from a fresh authorisation: the saved token of the last one is
     * dropped.
     */
    protected void resetFacebookSession(UserType userType) {
        // Uses the SDK's stored application context, so it needs no Activity.
        UserInfoStore.getInstance().getConfigStore().clearAuthLogin(SDKInformation.getInstance().getAppContext());
    }

    /**
     * 上报用户通过第三方账户发起的登录请求
     *
     * @param userType user类型，facebook，google等
     */
    protected void trackLoginRequest(UserType userType) {
        // Builds a one-entry map with userType's string form. userType must therefore be non-null.
        HashMap<String, Object> trackValueMap = new HashMap<>();
        trackValueMap.put("userType", userType.toString());
        // Logged under the event name request_login_api through RiverDataMonitor.
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api",
                trackValueMap);
    }

    /**
     * 上报第三方授权
     *
     * @param userType user类型，facebook，google等
     */
    protected void trackThirdAuth(UserType userType) {
        HashMap<String, Object> trackValueMap = new HashMap<>();
        // Same one-entry map as trackLoginRequest, sent under the third_auth event name instead.
        trackValueMap.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth",
                trackValueMap);
    }

    /**naver bind**/
    private void requestNaverAuth(Activity activity, int action, AuthListener listener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            // Naver needs cafe id, client id and client secret from string resources. All three
            // must be non-empty.
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");

            LogHelper.i(TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(TAG, "requestAuthNaverApi clientId=" + clientId);
            LogHelper.i(TAG, "requestAuthNaverApi clientSecret=" + (StringUtils.isNotEmpty(clientSecret) ? "***" : clientSecret));
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId) &&
                    StringUtils.isNotEmpty(clientSecret)) {
                // The app's URL scheme, taken from ActivityFilter, is passed as the fourth Naver
                // config value.
                PlatformInfo.setNaverConfig(cafeId, clientId, clientSecret,
                        ActivityFilter.getUrlScheme(activity.getApplicationContext()));
            } else {
                LogHelper.e(TAG, "requestAuthNaverApi the params is empty!");
                // The listener is called with code 0 without a null check. Both callers in this
                // class pass a non-null listener.
                listener.onFailure(0, "the params is empty!");
                return;
            }
        }
        startAuth(activity, PlatformInfo.Platform.NAVER, action, listener);
    }

    /**
     * naver登录
     */
    private void naverLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestNaverAuth(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                String accessToken = params.getString("accessToken");
                // Naver's success bundle gives only an access token, so doNaverLogin gets no user
                // id.
                doNaverLogin(activity, accessToken, isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                // Errors keep their own path to callback.onError, as in the Huawei, VK, DMM and
                // Line login flows.
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Empty here. A successful Naver login answers the callback only in an overriding subclass.
     */
    protected void doNaverLogin(Activity activity, String token, boolean isAutologin, ResultCallback2<Map<String, String>> callback) {
    }

    /**
     * Naver授权回调
     */
    private void naverAuthCallback(Activity activity, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // Authorisation-only Naver flow. Its result shape matches googleAuthCallback: an empty map
        // on success and "[code]message" on failure.
        requestNaverAuth(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                if (callback != null) {
                    callback.onSuccess(ACTION_LOGIN, new HashMap<String, String>());
                }
            }

            @Override
            public void onCancel() {
                ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    errMsg = "[" + errCode + "]" + errMsg;
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }

    /**line bind**/
    private void requestLineAuth(Activity activity, int action, AuthListener listener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.LINE).isConfigured()) {
            // Line needs only a channel id from the riversdk_line_channel_id string resource. If
            // it is missing, the request returns silently.
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");

            LogHelper.i(TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);
            if (StringUtils.isNotEmpty(lineChannelId)) {
                PlatformInfo.setLineChannelId(lineChannelId);
            } else {
                LogHelper.w(TAG, "requestAuthLineApi lineChannelId is empty!!!!");
                return;
            }
        }
        startAuth(activity, PlatformInfo.Platform.LINE, action, listener);
    }

    /**
     * line登录
     */
    private void lineLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestLineAuth(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                String accessToken = params.getString("accessToken");
                String userId = params.getString("userId");
                // The values are passed userId first, then accessToken, the reverse of the order
                // they are read in.
                doLineLogin(activity, userId, accessToken, isAutoLogin, callback);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                callback.onError(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Empty here. The Line login callback is answered only when a subclass overrides this method.
     */
    protected void doLineLogin(Activity activity, String userId, String accessToken, boolean isAutoLogin, ResultCallback2<Map<String, String>> callback) {
    }

    /**
     * line授权回调
     */
    private void lineAuthCallback(Activity activity, final ResultCallback2<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // Authorisation-only Line flow with the same result shape as the Google and Naver
        // versions. On failure, code 3 with "denied" arrives as "[3]denied".
        requestLineAuth(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                if (callback != null) {
                    callback.onSuccess(ACTION_LOGIN, new HashMap<String, String>());
                }
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, String> extra) {
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    errMsg = "[" + errCode + "]" + errMsg;
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }
}
