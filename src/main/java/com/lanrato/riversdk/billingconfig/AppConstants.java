/*
 * Holds fixed compile-time constants: debug off, release build type, and a billing package name;
 * javac inlines these values into code that reads them.
 */
package com.lanrato.riversdk.billingconfig;

public final class AppConstants {

    public static final boolean DEBUG = false;
    public static final String BILLING_PACKAGE = "com.lanrato.riversdk.billing";

    public static final String BUILD_TYPE = "release";

}
