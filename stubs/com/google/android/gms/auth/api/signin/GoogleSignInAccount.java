/*
 * Stand-in for Google Play services' signed-in account (Google's Maven only).
 */
package com.google.android.gms.auth.api.signin;

/**
 * The real account also holds email, display name and photo; this stub keeps only these three
 * values.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String idToken, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
