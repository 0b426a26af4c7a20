/*
 * String keys for role data: a timestamp, player id, player signature and player level.
 */
package com.lanrato.riversdk.content;

/**
 * usage : define keys for role info
 */
public class RoleKeys {
    /**
     * The stored key is the short form "ts".
     */
    public static final String TIMESTAMP = "ts";
    public static final String PLAYER_ID = "playerId";
    public static final String PLAYER_SIGN = "playerSign";
    public static final String PLAYER_LEVEL = "playerLevel";
}
