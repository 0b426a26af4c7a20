package com.lanrato.riversdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Remote Config rules that turn tracked events into extra Firebase events (parsed by Gson).
 */
public class ConditionEvent {

    @SerializedName(RemoteConfigKeys.IS_WORK)
    private String isWork;

    @SerializedName(RemoteConfigKeys.SINGLE)
    private List<SingleCondition> singleConditions;

    @SerializedName(RemoteConfigKeys.MULTI)
    private List<MultiCondition> multiConditions;

    public String getIsWork() {
        return isWork;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }
}
