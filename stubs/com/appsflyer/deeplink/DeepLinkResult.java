/*
 * Stand-in for AppsFlyer's deep-link result.
 */
package com.appsflyer.deeplink;

/**
 * Unlike the real result, this stub has no getError, so an ERROR status carries no cause.
 */
public class DeepLinkResult {

    public enum Status {
        FOUND, NOT_FOUND, ERROR
    }

    private final Status status;
    private final DeepLink deepLink;

    public DeepLinkResult(Status status, DeepLink deepLink) {
        this.status = status;
        this.deepLink = deepLink;
    }

    public Status getStatus() {
        return status;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
