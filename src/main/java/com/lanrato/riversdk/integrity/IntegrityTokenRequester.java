/*
 * Fetches a Play Integrity token for a caller-supplied nonce and returns either the token or the
 * failure message through a FirebaseResultCallback. A single static IntegrityManager is created
 * from the application context on the first request, unless init was called earlier, and later
 * requests reuse it. The request is asynchronous, so the method returns at once and one of the two
 * listeners on the returned Task reports the outcome.
 */
package com.lanrato.riversdk.integrity;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.firebase.FirebaseResultCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

public class IntegrityTokenRequester {
    private static final String TAG = "PlayIntegrityManager";

    private static IntegrityManager integrityManager;
    private static boolean initialized = false;

    public static void init(Context context) {
        LogHelper.i(TAG, "init");
        // The flag is set before the manager is created and is never reset. So init runs on every
        // explicit call, but at most once through requestIntegrityToken.
        initialized = true;
        integrityManager = IntegrityManagerFactory.create(context.getApplicationContext());
    }

    /**
     * 获取Integrity token
     *
     * @param context       上下文
     * @param nonce         随机数
     * @param callback 回调
     */
    public static void requestIntegrityToken(Context context, final String nonce, final FirebaseResultCallback<String> callback) {
        LogHelper.d(TAG, "requestIntegrityToken context=" + context + " nonce=" + nonce + " getTokenCallback=" + callback);
        if (!initialized) {
            init(context);
        }
        integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogHelper.w(TAG, "requestIntegrityToken onFailure msg:" + e.getMessage());
                        if (callback != null) {
                            // Failures always report code 0, so callers can tell them apart only
                            // by the exception message.
                            callback.onFailed(0, e.getMessage());
                        }
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
                    @Override
                    public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
                        String token = integrityTokenResponse.token();
                        if (callback != null) {
                            callback.onSuccess(token);
                        }
                    }
                });
    }
}
