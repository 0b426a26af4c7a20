/*
 * Stand-in for the Play licensing checker. There is no licence server here, so every check is
 * refused as not licensed (561), on the main looper as the real checker answers.
 */
package com.lanrato.riversdk.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context, byte[] salt, String publicKey) {
    }

    public void checkLicense(final LicenseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }
}
