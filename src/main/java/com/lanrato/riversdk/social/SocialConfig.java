package com.lanrato.riversdk.social;

/**
 * Holds config key names, not their values.
 */
public class SocialConfig {

    /**
     * Config key of the server host
     */
    public static final String FBSOCIAL_APP_HOST = "FBSOCIAL_APP_HOST";

    /**
     * Config key of the secret key
     */
    public static final String SECRETKEY = "SECRETKEY";
}
