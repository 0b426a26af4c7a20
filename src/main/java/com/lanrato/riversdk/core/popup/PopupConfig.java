package com.lanrato.riversdk.core.popup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A popup config as the server sends it (parsed by Gson): the page, its ads, whether TCA decides
 * when it shows, at most how many shows a day, the hours between two shows, and the seconds
 * after which it closes by itself (0: never).
 */
public class PopupConfig {

    private String popupLink;
    @SerializedName("adList")
    private List<PopupAdInfo> adInfoList;
    private boolean tcaMode;
    private int maxTimesInDay;
    private int showInterval;
    private int autoDismiss;

    public String getPopupLink() {
        return popupLink;
    }

    public List<PopupAdInfo> getAdInfoList() {
        return adInfoList;
    }

    public boolean isTcaMode() {
        return tcaMode;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }
}
