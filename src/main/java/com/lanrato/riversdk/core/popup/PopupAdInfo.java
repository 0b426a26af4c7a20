package com.lanrato.riversdk.core.popup;

/**
 * One ad of a popup config (parsed by Gson): the event or TCA action that shows it, and the time
 * window, in milliseconds, in which it may show.
 */
public class PopupAdInfo {

    private String eventName;
    private String popupId;
    private long adStartTime;
    private long adEndTime;
    private String tcaActionId;

    public String getEventName() {
        return eventName;
    }

    public String getPopupId() {
        return popupId;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }
}
