/*
 * Stand-in for Google Play services' sign-in API (Google's Maven only; the sign-in service is not
 * rebuilt). There is no Google account on this machine: the sign-in screen has nothing to offer,
 * so every sign-in comes back as cancelled by the user, and sign-out always succeeds.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class Auth {

    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public PendingResult signOut(GoogleApiClient client) {
            return new PendingResult(new Status(0, null));
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
        }
    }

    public static class PendingResult {
        private final Status status;

        PendingResult(Status status) {
            this.status = status;
        }

        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(status);
        }
    }
}
