/*
 * Stand-in for the Play licensing library's callback (its LVL copy is not in the first commit and
 * no registry serves it). Reasons are the licensing codes: 256 licensed, 561 not licensed, 291 retry.
 */
package com.lanrato.riversdk.licensing;

public interface LicenseCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
