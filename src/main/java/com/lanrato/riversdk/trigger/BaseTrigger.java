/*
 * Gives trigger handlers shared defaults: enabled, repeatable, no bundle, and a device support
 * check through DeviceInfo. Subclasses supply the rest of TriggerHandler. Two triggers count as
 * equal when their action names match, whatever their class.
 */
package com.lanrato.riversdk.trigger;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

import org.json.JSONObject;

public abstract class BaseTrigger implements TriggerHandler{

    protected static final String TRIGGER_MODE = "triggerMode";
    private String actionName;

    public BaseTrigger(String actionName) {
        this.actionName = actionName;
    }


    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public Bundle buildBundle(Object extra) {
        return null;
    }

    protected boolean isSupported(Context context){
        return DeviceInfo.isSupported(context);
    }

    /**
     * Keeps the section under the mode's key only if its result is 1. With mode "a",
     * {"a":{"result":1}} gives the inner object and {"a":{"result":0}} gives null. A null input or
     * an empty mode returns the input unchanged.
     */
    protected JSONObject parseResult(String triggerMode, JSONObject jsonObject){
        if (jsonObject == null || StringUtils.isEmpty(triggerMode)){
            return jsonObject;
        }
        JSONObject result = null;
        try {
            // A missing key yields null here, so the optInt call throws; the catch below logs it
            // and the method returns null.
            JSONObject object = jsonObject.optJSONObject(triggerMode);
            if (object.optInt("result") == 1){
                result = object;
            }
        } catch (Exception e) {
            LogHelper.e(getTag(), "parseJSON e:"+e.getMessage());
        }
        return result;
    }



    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof  BaseTrigger)) {
            return false;
        }
        BaseTrigger that = (BaseTrigger) obj;
        return Objects.equals(this.getActionName(), that.getActionName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getActionName());
    }


    public String getActionName() {
        return actionName;
    }
}
