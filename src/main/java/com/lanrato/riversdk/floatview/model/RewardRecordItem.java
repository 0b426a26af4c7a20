/*
 * Holds one reward history entry read from a server JSON object. The date is kept as the raw
 * string the server sent. rewardType and stateDisplay come as a code plus display texts. All five
 * fields have setters, so an entry can also be built or edited outside the JSON constructor.
 * Missing keys become "" for strings and 0 for the int, following org.json opt* behaviour.
 */
package com.lanrato.riversdk.floatview.model;

import org.json.JSONObject;

public class RewardRecordItem
{
    private String date;
    private String name;
    private String rewardTypeDisplay;
    private String stateDisplay;
    private int rewardType;

    /**
     * No date parsing is done here. DATE is kept exactly as sent, or as "" if the key is absent.
     */
    public RewardRecordItem(JSONObject jo){
        date = jo.optString("DATE");
        name = jo.optString("NAME");
        rewardTypeDisplay = jo.optString("REWARD_TYPE_DISPLAY");
        stateDisplay = jo.optString("STATE_DISPLAY");
        // Both the int code and its display text REWARD_TYPE_DISPLAY are read, and changing one
        // through its setter does not change the other.
        rewardType= jo.optInt("REWARD_TYPE");
    }

    public String getDate()
    {
        return date;
    }

    public String getName()
    {
        return name;
    }

    public void setRewardTypeDisplay(String rewardTypeDisplay)
    {
        this.rewardTypeDisplay = rewardTypeDisplay;
    }

    public String getRewardTypeDisplay()
    {
        return rewardTypeDisplay;
    }

    public String getStateDisplay()
    {
        return stateDisplay;
    }

    @Override
    public String toString()
    {
        return "RewardRecordItem{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", rewardTypeDisplay='" + rewardTypeDisplay + '\'' +
                ", stateDisplay='" + stateDisplay + '\'' +
                ", rewardType=" + rewardType +
                '}';
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setStateDisplay(String stateDisplay) {
        this.stateDisplay = stateDisplay;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }
}
