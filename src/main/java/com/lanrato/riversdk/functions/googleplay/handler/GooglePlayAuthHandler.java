/*
 * Signs a user in to or out of Google by launching GoogleActivity for a result and passing what
 * comes back to the caller's AuthListener. authorize stores the listener under key 0 for login or
 * key 1 for logout, then starts the activity with request code 60000 or 60001. onActivityResult
 * routes by request code and result code to one success, failure or error method. Each of those
 * looks up the stored listener and calls it with either a Bundle or a failure code plus a
 * localized message. The listener must be stored before the result comes back, and dispose empties
 * both listener arrays so later results reach no one.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.listener2.AuthListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginApi;

import java.lang.ref.SoftReference;

public class GooglePlayAuthHandler extends AuthHandler {

    public static final String TAG = "GooglePlayAuthHandler";
    public GoogleLoginApi loginSession = new GoogleLoginApi();
    /**
     * Result handlers read key 0 for login and key 1 for logout. Listeners are also held strongly
     * in heldListeners, so none is collected before its result arrives.
     */
    private SparseArray<SoftReference<AuthListener<Bundle>>>
            pendingListeners =
            new SparseArray<SoftReference<AuthListener<Bundle>>>();
    private SparseArray<AuthListener<Bundle>> heldListeners =
            new SparseArray<AuthListener<Bundle>>();


    /**
     * Only the two request codes launchGoogleActivity uses are handled; results of other launches
     * from the same activity fall through untouched.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        if (requestCode == 60000) {// login request
            onLoginResult(activity, requestCode, resultCode, data);
        } else if (requestCode == 60001) {// logout request
            onLogoutResult(activity, requestCode, resultCode, data);
        }
    }

    private void onLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A result code outside 30002 to 30004, such as Activity.RESULT_CANCELED (0), matches no
        // case, so the login listener is never called.
        switch (resultCode) {
            case 30002:// login result fail
                onLoginFailure(activity, data);
                break;

            case 30003:// login result success
                onLoginSuccess(activity, data);
                break;

            case 30004:// login result error
                onLoginError(activity);
                break;

            default:
                break;
        }
    }


    /**
     * Same result-code mapping as login, but every branch reads the listener stored under key 1.
     */
    private void onLogoutResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 30002:// logout result fail
                onLogoutFailure(activity, data);
                break;

            case 30003:// logout result success
                onLogoutSuccess(activity, data);
                break;

            case 30004:// logout result error
                onLogoutError(activity);
                break;

            default:
                break;
        }
    }


    /**
     * Copies the authCode, idToken and userId extras into a fresh Bundle along with a localized
     * success message; an extra missing from the intent is stored as null. A null intent goes
     * through onLoginError, so the caller sees failure 80003 rather than an empty success.
     */
    private void onLoginSuccess(Activity activity, Intent data) {
        AuthListener<Bundle> callback = getPendingListener(0);
        if (callback != null) {
            Bundle bundle = new Bundle();
            if (data != null) {
                String authCode = data.getStringExtra("authCode");//getAuthCode
                String idToken = data.getStringExtra("idToken");//getIdToken
                String userId = data.getStringExtra("userId");//getUserId

                bundle.putString("authCode", authCode);
                bundle.putString("idToken", idToken);
                bundle.putString("userId", userId);
                bundle.putString("msg",
                        ResourceUtils.getString(activity, "r1_gp_login_success"));
                callback.onSuccess(bundle);
            } else {
                onLoginError(activity);
            }
        }
    }

    /**
     * Reached both for result code 30004 and for a success result that carried no intent; it
     * reports code 80003 with the r1_gp_login_fail text.
     */
    private void onLoginError(Activity activity) {
        AuthListener<Bundle> callback = getPendingListener(0);
        if (callback != null) {
            callback.onFailure(80003,
                    ResourceUtils.getString(activity, "r1_gp_login_fail"));
        }
    }

    /**
     * Prefers the msg extra from the result. With no intent the message starts as an empty string,
     * and when StringUtils.isEmpty reports it empty, the r1_gp_service_connect_fail text is sent
     * instead, under code 80002.
     */
    private void onLoginFailure(Activity activity, Intent data) {
        AuthListener<Bundle> callback = getPendingListener(0);
        if (callback != null) {
            String msg = data == null ? "" : data.getStringExtra("msg");
            String defaultMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
            callback.onFailure(80002, StringUtils.isEmpty(msg) ? defaultMsg : msg);
        }
    }

    /**
     * Unlike login success, a null intent still reports success, with an empty Bundle; with an
     * intent, the code and msg extras are copied as they are.
     */
    private void onLogoutSuccess(Activity activity, Intent data) {
        AuthListener<Bundle> callback = getPendingListener(1);
        if (callback != null) {
            Bundle bundle = new Bundle();
            if (data != null) {
                bundle.putString("code", data.getStringExtra("code"));
                bundle.putString("msg", data.getStringExtra("msg"));
            }
            callback.onSuccess(bundle);
        }
    }

    /**
     * Reports 80007 with the r1_gp_logout_fail text; no intent data is read.
     */
    private void onLogoutError(Activity activity) {
        AuthListener<Bundle> callback = getPendingListener(1);
        if (callback != null) {
            callback.onFailure(80007,
                    ResourceUtils.getString(activity, "r1_gp_logout_fail"));
        }
    }

    /**
     * Mirrors onLoginFailure, but with code 80006 and the listener under key 1.
     */
    private void onLogoutFailure(Activity activity, Intent data) {
        AuthListener<Bundle> callback = getPendingListener(1);
        if (callback != null) {
            String msg = data == null ? "" : data.getStringExtra("msg");
            String defaultMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
            callback.onFailure(80006, StringUtils.isEmpty(msg) ? defaultMsg : msg);
        }
    }

    /**
     * Convenience overload that passes a new empty Bundle to the full authorize.
     */
    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, int type,
                          AuthListener<Bundle> authListener) {
        Bundle bundle = new Bundle();

        authorize(activity, platformConfig, type, bundle, authListener);
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, int type, Bundle bundle,
                          AuthListener<Bundle> authListener) {
        LogHelper.d(TAG, "login");

        // Type 2 launches nothing, so it stores no listener and leaves any pending login or logout
        // listener in place. Type 1 maps to key 1; every other value, such as 0 or 5, maps to key
        // 0. Putting under an existing key replaces the previous listener, so only the latest
        // login caller and the latest logout caller are answered.
        if (type != 2) {
            int key = type == 1 ? 1 : 0;
            heldListeners.put(key, authListener);
            pendingListeners.put(key,
                    new SoftReference<AuthListener<Bundle>>(authListener));
        }

        switch (type) {
            case 1:                                                                            // logout Google
                launchGoogleActivity(activity, platformConfig.getAppId(),
                        60001, platformConfig.getExt());
                break;

            // Fails at once through the given listener with code 80002, the same code a login
            // failure uses.
            case 2:                                                                            // not supported yet
                if (authListener != null) {
                    authListener.onFailure(80002,
                            "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
                }
                break;

            // Catches every type except 1 and 2, so an unknown type such as 3 starts a login.
            default:                                                                           //login Google
                launchGoogleActivity(activity, platformConfig.getAppId(),
                        60000, platformConfig.getExt());
                break;
        }
    }

    /**
     * launch Google Activity
     * @param clientId client id
     * @param requestCode request code
     */
    private void launchGoogleActivity(Activity activity, String clientId, int requestCode,
                                      String screenOrientationText) {
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra("SERVER_CLIENT_ID", clientId);
        intent.putExtra("REQUEST_CODE", requestCode);
        // The orientation comes from the config's ext text: "0" gives 0, while null or text that
        // Integer.parseInt rejects, such as "land", keeps the default 1 and only prints the stack
        // trace.
        int screenOrientation = 1;
        if (screenOrientationText != null) {
            try {
                screenOrientation = Integer.parseInt(screenOrientationText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("SCREEN_ORIENTATION", screenOrientation);
        // Launching for a result with this request code is what lets onActivityResult tell login
        // results from logout results.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when nothing was stored under the key or the stored listener was null. Entries
     * are not removed after use, so a later result for the same key reaches the same listener
     * again until authorize replaces it or dispose clears it.
     */
    private AuthListener<Bundle> getPendingListener(int type) {
        SoftReference<AuthListener<Bundle>> listener = pendingListeners.get(type);
        return listener == null ? null : listener.get();
    }

    /**
     * Reports status 1 without asking Google; with a null listener nothing happens.
     */
    @Override
    public void queryStatus(Context context, PlatformInfo.PlatformConfig platformConfig,
                            AuthListener<Integer> authListener) {
        if (authListener != null) {
            authListener.onSuccess(1);
        }
    }

    @Override
    public void init(Context context) {

    }

    /**
     * Clearing both arrays also drops the strong references, so the listeners can be collected and
     * any result arriving afterwards is ignored.
     */
    @Override
    public void dispose(Context context) {
        pendingListeners.clear();
        heldListeners.clear();
    }

    @Override
    public String getName() {
        return "GooglePlayAuth";
    }
}
