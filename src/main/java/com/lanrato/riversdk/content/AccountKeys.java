/*
 * String key names under which an account's access token and user id are stored.
 */
package com.lanrato.riversdk.content;

public class AccountKeys {
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String USER_ID = "userId";
}
