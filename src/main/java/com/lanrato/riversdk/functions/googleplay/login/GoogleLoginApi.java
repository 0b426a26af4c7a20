/*
 * Wraps a GoogleApiClient set up for Google Sign-In and turns each outcome into an activity result
 * on the hosting FragmentActivity, which it then finishes. init builds the client, or cancels the
 * host at once when Play services are missing. connect and disconnectClient follow the host's
 * lifecycle, and once connected the host calls startSignIn or logout. The sign-in screen's result
 * returns through onActivityResult. It ends in RESULT_SUCCESS with auth code, ID token and user
 * id, or in RESULT_FAILED with a code and message. The result codes and the extra keys "code",
 * "msg", "authCode", "idToken" and "userId" are what the launching side reads; "code" is always
 * put as a String.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLoginApi {
    public static final String TAG = "GoogleLoginApi";
    /**
     * Request code for the sign-in intent; onActivityResult ignores results carrying any other
     * code.
     */
    public static final int RC_SIGN_IN = 9003;

    private GoogleApiClient googleApiClient;
    /**
     * Set by startSignIn and cleared in handleSignInResult, so a second sign-in screen cannot be
     * launched while one is still open.
     */
    private boolean signInInProgress = false;

    private AtomicBoolean resolving;

    public static final int PLAY_SERVICES_REQUEST_CODE = 55332;

    public static final int RESULT_FAILED  = 30002;
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_CANCELED= 30004;

    /**
     * sdk退出登录，会清除之前的授权信息，下次登陆要先重新授权
     */
    public void logout(final FragmentActivity activity){
        LogHelper.d(TAG, "logout");
        // If the client is not connected, this returns without setting a result or finishing the
        // activity.
        if(googleApiClient != null && googleApiClient.isConnected()) {
            // signOut completes asynchronously; the callback passes the Status to
            // handleSignOutResult, which sets the result and finishes.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            handleSignOutResult(activity, status);
                        }
                    });
        }
    }

    /**
     * 确认是否安装了GooglePlayServices
     * @param context
     */
    public boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS counts as unavailable, including states the user could
        // resolve by updating Play services.
        int result = googleAPI.isGooglePlayServicesAvailable(context.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public void init(FragmentActivity activity,
                     String serverClientId,
                     GoogleApiClient.ConnectionCallbacks onSuccessedlListener,
                     GoogleApiClient.OnConnectionFailedListener onFailedlListener){

        // Returning here leaves googleApiClient null, so later connect, startSignIn and logout
        // calls do nothing.
        if (!isPlayServicesAvailable(activity.getApplicationContext())) {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
            return;
        }

        // google登录接入流程初始化
        LogHelper.d(TAG, "initGoogleApi serverClientId = " + serverClientId);

        // The same serverClientId is used to request both the server auth code and the ID token
        // that handleAuthSuccess returns, along with the profile scope and email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestIdToken(serverClientId)
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestEmail()
                .build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(onSuccessedlListener)
                .addOnConnectionFailedListener(onFailedlListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso);

        googleApiClient = builder.build();
    }

    public void release(){
        // Disconnects before dropping the reference; later calls on this object then find a null
        // client and do nothing.
        disconnectClient();
        googleApiClient = null;
    }

    public void disconnectClient(){
        if (googleApiClient != null
            && ((googleApiClient.isConnected() || googleApiClient.isConnecting()))) {
            googleApiClient.disconnect();
        }
    }

    public void onActivityResult(FragmentActivity activity, int requestCode,
                                 int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(activity, requestCode, resultCode, data);
        }
    }

    public void startSignIn(FragmentActivity activity) {
        // Silently ignored unless the client is connected and no sign-in is already open.
        if (!signInInProgress && googleApiClient != null && googleApiClient.isConnected()) {
            signInInProgress = true;
            // Launch the Sign In intent
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
        }
    }

    public void connect() {
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    private void handleSignOutResult(FragmentActivity activity, Status status){
        LogHelper.i(TAG, "logout status:" + StringUtils.toLogString(status));
        if(status != null){
            if(status.isSuccess()){
                int code = status.getStatusCode();
                // When the status carries no message, the CommonStatusCodes name for its code is
                // used instead; the failure branch below applies the same fallback.
                String msg = TextUtils.isEmpty(status
                                .getStatusMessage()) ? CommonStatusCodes.getStatusCodeString(status
                                .getStatusCode()) : status
                                .getStatusMessage();
                Intent data = new Intent();
                data.putExtra("code", String.valueOf(code));
                data.putExtra("msg", msg);
                activity.setResult(RESULT_SUCCESS, data);
            }else{
                Intent data = new Intent();
                int code = status.getStatusCode();
                data.putExtra("code", String.valueOf(code));
                String msg = TextUtils.isEmpty(status.getStatusMessage()) ? CommonStatusCodes.getStatusCodeString(code) : status.getStatusMessage();
                LogHelper.w(TAG, "logout failed msg:" + msg);
                data.putExtra("msg", msg);
                activity.setResult(RESULT_FAILED, data);
            }
        }else{
            // A null status ends the sign-out as cancelled, with no code or message extras.
            activity.setResult(RESULT_CANCELED);
        }
        activity.finish();
    }

    /**
     * 处理登录结果
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleSignInResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Cleared before any checks, so every return path, including the early cancellations,
        // allows a new sign-in.
        signInInProgress = false; //结束登录流程
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if(data == null){
            // A missing intent is reported as RESULT_CANCELED rather than RESULT_FAILED, so the
            // caller gets no code or message.
            LogHelper.w(TAG, "handleActivityResultByLogin intent data is null!");
            activity.setResult(RESULT_CANCELED);
            activity.finish();

            return;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if(result == null) {
            LogHelper.w(TAG, "handleActivityResultByLogin GoogleSignInResult is null!");
            activity.setResult(RESULT_CANCELED);
            activity.finish();

            return;
        }

        LogHelper.i(TAG, "handleActivityResultByLogin GoogleSignInResult isSuccess = "
                    + result.isSuccess() + " status = " + result.getStatus().toString()
                    + " signInAccount = " + result.getSignInAccount());

        if (result.isSuccess()) {
            handleAuthSuccess(activity, result);
        } else {
            handleAuthFail(activity, result.getStatus());
        }
    }

    private void handleAuthSuccess(Activity activity, GoogleSignInResult result) {
        GoogleSignInAccount signInAccount = result.getSignInAccount();
        String authCode = signInAccount.getServerAuthCode();
        String idToken  = signInAccount.getIdToken();
        LogHelper.d(TAG, "Auth success");

        Intent data = new Intent();
        // Both values come from the options built in init; userId is the account id returned by
        // getId.
        data.putExtra("authCode", authCode);
        data.putExtra("idToken", idToken);
        data.putExtra("userId", result.getSignInAccount().getId());
        activity.setResult(RESULT_SUCCESS, data);
        activity.finish();
    }

    private void handleAuthFail(Activity activity, Status status) {
        Intent data = new Intent();
        int code;
        if(status == null){
            // 80002 is the code reported when there is no status at all.
            code = 80002;
        }else{
            code = status.getStatusCode();
        }
        data.putExtra("code", String.valueOf(code));
        // Uses the status's own message when it has one; otherwise the CommonStatusCodes name for
        // the code. For example, a status with code 12501 and no message gets the name
        // CommonStatusCodes gives 12501.
        String msg = TextUtils.isEmpty(status == null ? "" : status.getStatusMessage())
                     ? CommonStatusCodes.getStatusCodeString(code) : status.getStatusMessage();
        LogHelper.i(TAG, "handleAuthFail msg = " + msg);

        LogHelper.i(TAG, "handleAuthFail status getResolution:" + status.getResolution()
                                  + " getStatusCode=" + status.getStatusCode()
                                  + " getStatus="+status.getStatus()
                                  + " msg = " + status.getStatusMessage());

        // Unknown status codes are replaced by the localized login failure text
        data.putExtra("msg", msg.contains("unknown status code") ? ResourceUtils.getString(activity, "r1_gp_login_fail") : msg);

        activity.setResult(RESULT_FAILED, data);
        activity.finish();
    }

    /**
     * Without a ConnectionResult the failure comes from a suspended connection.
     * @param result
     */
    public void onConnectionFailed(FragmentActivity activity, int code, ConnectionResult result) {
        // result is null only for a suspension forwarded by the host; real connection failures
        // carry a ConnectionResult.
        LogHelper.d(TAG, "onConnectionFailed code:"+code+" result:" + StringUtils.toLogString(result));

        if(result == null) {
            // The suspension cause is remapped: 2 becomes 10001 and any other cause becomes 80006.
            // No "msg" extra is set on this path.
            if (code == 2) {
                code = 10001;
            } else {
                code = 80006;
            }

            Intent data = new Intent();
            data.putExtra("code", String.valueOf(code));
            activity.setResult(RESULT_FAILED, data);
            activity.finish();
            return;
        }

        handleConnectionFailure(activity, result);
    }

    private void handleConnectionFailure(Activity activity, ConnectionResult result) {
        Intent data = new Intent();
        // Copies the ConnectionResult's error message and error code into the result intent,
        // without the message fallback used for sign-in failures.
        data.putExtra("msg", result.getErrorMessage());
        data.putExtra("code", String.valueOf(result.getErrorCode()));
        activity.setResult(RESULT_FAILED, data);
        activity.finish();
    }
}
