/*
 * Holds the settings for one menu item: a background drawable name, a red point image name, a red
 * point size (5 dp by default), an item spacing (3 dp by default) and a click listener. Every
 * field is reached through a getter and setter, and no value is checked.
 */
package com.lanrato.riversdk.core.floatview.model;

import android.view.View;

public class MenuItemParams {

    // 背景资源名称
    private String bgResName;

    // 小红点图片资源名称
    private String redPointPicResName;

    // 小红点dp
    private int redPointParams = 5;

    // 间距dp
    private int itemMargin = 3;

    // 点击事件
    private View.OnClickListener clickListener;

    public String getBgResName() {
        return bgResName;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public void setBgResName(String bgResName) {
        this.bgResName = bgResName;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    /**
     * Returns null until setClickListener has been called, so callers must check it before
     * invoking.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
