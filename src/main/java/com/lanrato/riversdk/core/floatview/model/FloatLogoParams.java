/*
 * Holds the settings a FloatLogo reads when it builds its views: drawable resource names for the
 * normal, left-hidden and right-hidden logo and for the red point, an optional image URL, and
 * three sizes in dp. By default the logo is 50 dp and the red point is 7 dp, sitting 5 dp in from
 * its corner. FloatLogo passes each size through DisPlayUtil.toDp before using it. The fields are
 * mutable and the setters perform no checks, so null names and non-positive sizes pass through
 * unchanged.
 */
package com.lanrato.riversdk.core.floatview.model;

public class FloatLogoParams {

    // 正常状态的Logo资源名称
    private String logoResName;

    // Logo 图片地址，不为空时优先于本地资源
    private String logoImgUrl;

    // 隐藏在左侧时的Logo资源名称
    private String hideLeftLogoResName;

    // 隐藏在右侧时的Logo资源名称
    private String hideRightLogoResName;

    // Logo dp
    private int logoParams = 50;

    // 小红点的图片资源名
    private String redPointPicResName;

    // 小红点dp
    private int redPointParams = 7;

    // 小红点距离logo 边缘的距离
    private int redPointMargin = 5;

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public String getLogoResName() {
        return logoResName;
    }

    /**
     * FloatLogo uses this one value for both the width and height of its container and for the
     * Glide override, so the logo is always square.
     */
    public int getLogoParams() {
        return logoParams;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }

    /**
     * There is no range check, so zero or negative values go straight into layout sizes.
     */
    public void setLogoParams(int logoParams) {
        this.logoParams = logoParams;
    }

    /**
     * FloatLogo applies this margin on the top and on whichever side the red point sits, so both
     * offsets always match.
     */
    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    /**
     * When this is non-empty, FloatLogo loads the normal logo from it and uses logoResName only as
     * the placeholder, error and fallback image.
     */
    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    /**
     * Lists every field by name and value.
     */
    @Override
    public String toString() {
        return "FloatLogoParams{" +
                "logoResName='" + logoResName + '\'' +
                ", logoImgUrl='" + logoImgUrl + '\'' +
                ", hideLeftLogoResName='" + hideLeftLogoResName + '\'' +
                ", hideRightLogoResName='" + hideRightLogoResName + '\'' +
                ", logoParams=" + logoParams +
                ", redPointPicResName='" + redPointPicResName + '\'' +
                ", redPointParams=" + redPointParams +
                ", redPointMargin=" + redPointMargin +
                '}';
    }
}
