/*
 * String keys for a session's access token and user id.
 */
package com.lanrato.riversdk.content;

public class SessionKeys {
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String USER_ID = "userId";
}
