package com.lanrato.riversdk.core.purchase.model;

/**
 * 奖励类型
 */
public class RewardTypes {

    /**
     * 预注册奖励
     */
    public static final String PRE_REGISTER_REWARD = "1";

    /**
     * Play Points 奖励
     */
    public static final String PLAY_POINTS_REWARD = "2";
}
