/*
 * Stand-in for Play Integrity's token response.
 */
package com.google.android.play.core.integrity;

public interface IntegrityTokenResponse {
    String token();
}
