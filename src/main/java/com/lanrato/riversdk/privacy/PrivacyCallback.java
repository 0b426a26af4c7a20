/*
 * Receives the final outcome of a privacy check: agreement or refusal.
 */
package com.lanrato.riversdk.privacy;

public interface PrivacyCallback {
    void onAgree();

    void onRefuse();
}
