/*
 * Short lowercase string codes naming each way a user can log in: third-party accounts, a token, a
 * device-based login, a migrate code and auto login. They are plain String constants, so any
 * comparison against them is exact and case-sensitive.
 */
package com.lanrato.riversdk.core.model;

public class LoginChannel {
    public final static String TOKEN = "token";
    public final static String LINE = "line";
    public final static String TWITTER = "tw";
    public final static String FACEBOOK = "fb";
    public final static String GOOGLE = "google";
    public final static String MAC = "mac";
    public final static String DMM = "dmm";
    public final static String MIGRATE_CODE = "migrate_code";
    public final static String NAVER = "naver";
    public final static String VK = "vk";
    // 华为登录
    public final static String HUAWEI = "huawei";
    public final static String AUTO_LOGIN = "auto_login";

}
