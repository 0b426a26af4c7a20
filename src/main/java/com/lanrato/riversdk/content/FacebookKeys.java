/*
 * String keys for Facebook-related values such as friend ids, invite tokens, post ids, permissions
 * and login data, read and written by code that passes them in maps or bundles.
 */
package com.lanrato.riversdk.content;

/**
 * usage : define keys for facebook
 */
public class FacebookKeys {
    public static final String NAME = "name";
    public static final String FBID = "fbid";
    public static final String REQUEST = "request";
    public static final String PICTURE = "picture";
    public static final String POST_ID = "postId";
    public static final String INVITE_TOKEN = "inviteToken";
    public static final String MSG = "msg";
    public static final String BUSINESS_TOKEN = "businessToken";
    public static final String USER_ID = "userId";
    public static final String PERMISSIONS = "permissions";
    public static final String EXPIRATION = "expiration";
    /**
     * Same string as AccountKeys.ACCESS_TOKEN and SessionKeys.ACCESS_TOKEN, so entries stored with
     * any of them share one key.
     */
    public static final String ACCESS_TOKEN = "accessToken";
    /**
     * Its value is upper case with no separator, so it must be used through this constant.
     */
    public static final String FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR";
    public static final String FRIENDS_ID = "friendsId";
}
