/*
 * Stand-in for Google Play services' OAuth scope names (Google's Maven only).
 */
package com.google.android.gms.common;

public class Scopes {
    public static final String PROFILE = "profile";
}
