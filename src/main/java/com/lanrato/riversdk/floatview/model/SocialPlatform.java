/*
 * String keys naming the two social platforms, Facebook and Line.
 */
package com.lanrato.riversdk.floatview.model;

public final class SocialPlatform {
    /**
     * Facebook
     */
    public static final String FACEBOOK = "FACEBOOK";

    /**
     * Line
     */
    public static final String LINE = "LINE";

}
