/*
 * String keys for a logged-in user's token, secret, user id and user name.
 */
package com.lanrato.riversdk.content;

public class LoginKeys {
    public static final String LOGIN_TOKEN_KEY = "LOGIN_TOKEN";
    public static final String LOGIN_SECRET_KEY = "LOGIN_SECRET";
    public static final String LOGIN_USERID_KEY = "LOGIN_USERID";
    public static final String LOGIN_USERNAME_KEY = "LOGIN_USERNAME";
}
