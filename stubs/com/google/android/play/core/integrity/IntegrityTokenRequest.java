/*
 * Stand-in for Play Integrity's token request (Google's Maven only).
 */
package com.google.android.play.core.integrity;

public class IntegrityTokenRequest {

    /**
     * Stored but never read here; Play's request returns it from nonce().
     */
    private final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
