/*
 * Defines the two key strings DMM_UID and DMM_UID_SIGNATURE for shared use.
 */
package com.lanrato.riversdk.constants2;

public class DmmConstants {

    public static final String UID_KEY = "DMM_UID";

    public static final String UID_SIGNATURE_KEY = "DMM_UID_SIGNATURE";

}
