/*
 * Requests a SafetyNet device attestation from Google Play services and reports the outcome
 * through a callback, and also checks whether Play services is usable on the device. The
 * attestation call builds a one-time nonce, sends it with the API key, and then runs the success
 * or failure listener asynchronously. The success listener passes on the JWS result string. The
 * failure listener passes on a status code and message.
 */
package com.lanrato.riversdk.safetynet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 *
 * google的设备安全风险检测api
 * See <a href="https://developer.android.google.cn/training/safetynet/attestation.html">Verify
 * device attestation</a> for more details.
 */
public class SafetyNetWrapper {
    public static final String TAG = "SafetyNetWrapper";

    /**
     * Passed to onFailure when the failure is not an ApiException and so carries no status code.
     */
    public static final int UNKNOWN_ERROR_CODE = -1;
    public static final String NONCE_PREFIX = "RiverSDK Nonce";

    /**
     * Receives either the JWS string from a successful attestation or a status code with its
     * message.
     */
    public interface AttestationCallback {
        void onSuccess(String result);
        void onFailure(int errorCode, String msg);
    }

    /**
     * Throws IllegalArgumentException before any request when apiKey is empty or callback is null;
     * activity must be non-null because its application context is read.
     */
    public static void attest2(final Activity activity, String apiKey, final AttestationCallback callback) {
        if (StringUtils.isEmpty(apiKey) || callback == null) {
            throw new IllegalArgumentException("apiKey or callback is null!");
        }

        // 24 random bytes followed by the prefix and the current time
        byte[] nonce = buildNonce(NONCE_PREFIX + System.currentTimeMillis());

        // Listeners registered with an Activity are removed when that activity stops, so the
        // callback may never run if the activity stops before the task completes.
        SafetyNet.getClient(activity.getApplicationContext())
                .attest(nonce, (apiKey))
                .addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                        String jwsResult = attestationResponse.getJwsResult();
                        callback.onSuccess(jwsResult);
                    }
                }).addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // ApiException supplies a status code, which is logged by its readable
                        // name and forwarded unchanged.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            int errorCode = apiException.getStatusCode();
                            String errorMsg = apiException.getStatusMessage();
                            LogHelper.d(TAG, "Error: " + CommonStatusCodes.getStatusCodeString(errorCode) + ": " + errorMsg);
                            callback.onFailure(errorCode, errorMsg);
                        } else {
                            Log.d(TAG, "ERROR! " + e.getMessage());
                            // The message passed on here may be null.
                            callback.onFailure(UNKNOWN_ERROR_CODE, e.getMessage());
                        }
                    }
                });
    }

    /**
     * With the prefix (14 characters) and a 13-digit millisecond time, the nonce is 24 + 27 = 51
     * bytes; getBytes uses the platform default charset, and null is returned if a write throws.
     */
    private static byte[] buildNonce(String seed) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] rand = new byte[24];
        new SecureRandom().nextBytes(rand);
        try {
            bytes.write(rand);
            bytes.write(seed.getBytes());
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other result gives false, and attest2
     * does not perform this check itself.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int errorCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context.getApplicationContext());
        return errorCode == ConnectionResult.SUCCESS;
    }

}
