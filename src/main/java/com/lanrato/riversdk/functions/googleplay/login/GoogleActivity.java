/*
 * Runs one Google sign-in or sign-out in its own activity and returns the outcome to the caller as
 * the activity result. onCreate reads the orientation and server client id from the launching
 * intent and builds a GoogleLoginApi, whose init finishes the activity at once if Play services
 * are unavailable. onStart connects the client, and onStop and onDestroy disconnect and release
 * it. The first onConnected chooses sign-in or sign-out from the REQUEST_CODE extra. Connection
 * failures, suspensions and the sign-in screen's result all go to GoogleLoginApi, which sets the
 * result and finishes the activity.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    public static final String TAG = GoogleActivity.class.getSimpleName();
    /**
     * Intent extra key that selects the operation; when it is absent, onConnected falls back to
     * REQUEST_GOOGLE_SIGNIN.
     */
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final int REQUEST_GOOGLE_SIGNIN = 60000;
    public static final int REQUEST_GOOGLE_SIGNOUT = 60001;
    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";
    public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";

    private GoogleLoginApi googleLoginApi = null;
    /**
     * Starts false and is flipped once, so at most one sign-in or sign-out is started for the life
     * of this activity.
     */
    private AtomicBoolean resolveStatus = new AtomicBoolean(false);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if(googleLoginApi != null) {
            googleLoginApi.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // compareAndSet succeeds only on the first connection; each onStart reconnects, and
        // without this guard a later onConnected would start the operation again. A request code
        // other than the two known ones starts nothing.
        if (resolveStatus.compareAndSet(false, true)
                && googleLoginApi !=null) {
            int requestCode = getIntent().getIntExtra(REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);
            if(requestCode == REQUEST_GOOGLE_SIGNIN){
                googleLoginApi.startSignIn(this);
            }else if(requestCode == REQUEST_GOOGLE_SIGNOUT){
                googleLoginApi.logout(this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogHelper.i(TAG, "onConnectionFailed");
        if(googleLoginApi != null) {
            googleLoginApi.onConnectionFailed(this, connectionResult.getErrorCode(), connectionResult);
        }
    }

    @Override
    public void onConnectionSuspended(int error) {
        if(googleLoginApi != null) {
            // A null ConnectionResult tells GoogleLoginApi the failure came from a suspension, so
            // it maps the cause to its own code instead of reading a ConnectionResult.
            googleLoginApi.onConnectionFailed(this, error, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreate");
        // requestWindowFeature must run before any content is set, which is why it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FixOrientationUtil.FixOrientionBug(this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no extra the value is 1, which falls to the default branch of setScreenOrientation
        // and requests sensor landscape.
        int screenOrientation = intent.getIntExtra(GoogleActivity.SCREEN_ORIENTATION, 1);
        setScreenOrientation(screenOrientation);

        DisPlayUtil.hideNavigationBar(this);

        String serverClientId  = getIntent().getStringExtra(GoogleActivity.SERVER_CLIENT_ID);
        googleLoginApi = new GoogleLoginApi();
        // This activity serves as both connection callback and failure listener. If init finishes
        // the activity for lack of Play services, the client stays null, and connect,
        // disconnectClient and release then do nothing.
        googleLoginApi.init(this, serverClientId, this, this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();
        if(googleLoginApi != null){
            googleLoginApi.release();
        }
    }

    @Override
    protected void onStart() {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if(googleLoginApi !=null){
            googleLoginApi.connect();
        }
    }

    @Override
    protected void onStop() {
        LogHelper.i(TAG, "onStop");
        super.onStop();
        if(googleLoginApi != null){
            // The client is disconnected on every stop, so the next onStart connects it again and
            // onConnected fires again, which resolveStatus ignores.
            googleLoginApi.disconnectClient();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus can bring the navigation bar back, so it is hidden again each time
            // focus returns.
            DisPlayUtil.hideNavigationBar(getWindow());
        }
    }

    /**
     * Maps the caller's value: -1 keeps the current orientation, 0 unspecified, 2 sensor portrait,
     * 3 full sensor, and any other value, including the default 1, sensor landscape.
     */
    protected void setScreenOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case -1:
                break;
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
