/*
 * String key under which the access token is saved.
 */
package com.lanrato.riversdk.content;

/**
 * 保存token相关参数key值
 */
public class TokenKeys {
    public static final String ACCESS_TOKEN = "accessToken";

}
