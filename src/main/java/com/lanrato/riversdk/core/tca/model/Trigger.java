/*
 * Describes one rule that links an event, optionally with a required value, to a TCA action
 * identified by tcaAction and tcaActionId. isValid tells whether the rule has the minimum data,
 * match decides whether an incoming event fires it, and isGreenChannel reports whether it may run
 * without asking. equals and hashCode use the same four fields, so triggers can go into hash-based
 * sets and maps and are treated as duplicates by event and action alone.
 */
package com.lanrato.riversdk.core.tca.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

public class Trigger {
    /**
     * 事件名
     */
    private String eventName;
    private String eventNameCN;     // 事件名的中文
    /**
     * 匹配到事件是否需要匹配事件值
     */
    private boolean isSetEventValue;
    /**
     * 事件值
     */
    private String eventValue;
    /**
     * TCA 触发的具体操作
     */
    private String tcaAction;

    /**
     * TCA 操作的唯一标识
     */
    private int tcaActionId;

    /**
     * 是否需要询问确认，不需要时走绿色通道
     */
    private boolean isAsk;

    /**
     * 是否锁定
     */
    private boolean isLock;

    private int stage;

    /**
     * 判断触发器是否有效
     * @return
     */
    public boolean isValid() {
        // A trigger is valid only with a non-zero action id and a non-empty event name and action.
        // eventValue is not checked, even when isSetEventValue is true.
        return tcaActionId != 0
                && StringUtils.isNotEmpty(getEventName())
                && StringUtils.isNotEmpty(getTcaAction());
    }

    /**
     * eventType is never read. The names must match exactly, and values are compared only when
     * isSetEventValue is set. Example: with name "a", value "1" and the flag on, ("a","1") matches
     * but ("a","2") does not; with the flag off, ("a","2") matches.
     */
    public boolean match(String eventType, String eventName, String eventValue) {
        // equals is called on this trigger's own name, so that name must be non-null. A null
        // argument simply fails to match.
        if (!this.getEventName().equals(eventName)) {
            return false;
        }
        if(this.isSetEventValue) {   //如果配置了事件值，就一定要匹配的上了
            // With the flag set, this trigger's eventValue must be non-null, or this comparison
            // throws.
            return this.getEventValue().equals(eventValue);
        }
        return true;
    }


    /**
     * Derived only from isAsk; there is no separate field for it.
     */
    public boolean isGreenChannel() {
        return !this.isAsk();
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventNameCN() {
        return eventNameCN;
    }

    public boolean isSetEventValue() {
        return isSetEventValue;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public int getTcaActionId() {
        return tcaActionId;
    }

    public boolean isAsk() {
        return isAsk;
    }

    public boolean isLock() {
        return isLock;
    }

    public int getStage() {
        return stage;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventNameCN(String eventNameCN) {
        this.eventNameCN = eventNameCN;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setTcaAction(String tcaAction) {
        this.tcaAction = tcaAction;
    }

    public void setTcaActionId(int tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    /**
     * Controls whether match also compares event values.
     */
    public void setSetEventValue(boolean setEventValue) {
        isSetEventValue = setEventValue;
    }

    public void setAsk(boolean ask) {
        isAsk = ask;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Trigger)) return false;
        Trigger other = (Trigger) obj;
        // Equal means same action id, event name, event value and action. eventNameCN, the flags
        // and stage are ignored. A null event name or action throws here.
        return !(
                getTcaActionId() != other.getTcaActionId()
                        || !getEventName().equals(other.getEventName())
                        || !Objects.equals(getEventValue(), other.getEventValue())
                        || !getTcaAction().equals(other.getTcaAction()));
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal triggers get equal hashes.
        // Objects.hash accepts nulls here, but equals does not.
        return Objects.hash(getEventName(),
                getEventValue(),
                getTcaAction(),
                getTcaActionId());
    }

    @Override
    public String toString() {
        // Leaves out tcaActionId, so two triggers that print the same can still be unequal.
        return "Trigger{" +
                "eventName='" + eventName + '\'' +
                ", eventNameCN='" + eventNameCN + '\'' +
                ", isSetEventValue=" + isSetEventValue +
                ", eventValue='" + eventValue + '\'' +
                ", tcaAction='" + tcaAction + '\'' +
                ", isAsk=" + isAsk +
                ", isLock=" + isLock +
                ", stage=" + stage +
                '}';
    }
}
