/*
 * Holds one reward task parsed from a server JSON object: its id, name, target count, a reward
 * state code and that state's display text. The constructor uses org.json opt* reads, so a missing
 * or non-numeric int key becomes 0 and a missing string key becomes "". Only rewardState can
 * change after construction, which lets the state be updated locally without touching the display
 * text.
 */
package com.lanrato.riversdk.floatview.model;

import org.json.JSONObject;

public class RewardItem
{
    private int id;
    private String name;
    private int targetCount;
    private int rewardState;
    private String rewardText;

    /**
     * If REWARD_STATE is absent it becomes 0, which equals RewardState.UNFINISHED.
     */
    public RewardItem(JSONObject jo){
        id = jo.optInt("ID");
        name = jo.optString("NAME");
        targetCount = jo.optInt("TARGET");
        rewardState = jo.optInt("REWARD_STATE");
        rewardText = jo.optString("REWARD_STATE_DISPLAY");
    }

    /**
     * The matching rewardText is not updated here, so it can still describe the old state.
     */
    public void setRewardState(int rewardState)
    {
        this.rewardState = rewardState;
    }

    public String getName()
    {
        return name;
    }

    public int getRewardState()
    {
        return rewardState;
    }

    public String getRewardText()
    {
        return rewardText;
    }

    public int getTargetCount()
    {
        return targetCount;
    }

    @Override
    public String toString()
    {
        return "RewardItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", targetCount=" + targetCount +
                ", rewardState=" + rewardState +
                ", rewardText='" + rewardText + '\'' +
                '}';
    }

    public int getId()
    {
        return id;
    }

    /**
     * Int codes for rewardState. Being an inner class with only constants, it is referenced as
     * RewardItem.RewardState.X without needing an instance.
     */
    public final class RewardState{

        /**
         * 未完成
         */
        public static final int UNFINISHED = 0;

        /**
         * 未领奖
         */
        public static final int FINISHED = 1;

        /**
         * 已完成
         */
        public static final int RECEIVED = 2;
    }
}
