/*
 * Four display settings carried between components in a Parcel, for example as an intent extra;
 * every flag defaults to false and exitAnimId to 0.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a web view page is shown: transparent window, back key closes it, no toolbar, exit animation.
 */
public class WebviewOptions implements Parcelable {

    private boolean transparent;
    private boolean backToFinish;
    private boolean hideToolbar;
    private int exitAnimId;

    public WebviewOptions() {
    }

    protected WebviewOptions(Parcel in) {
        // Reads in the exact order writeToParcel writes: three flag bytes, then the int; adding a
        // field means changing both methods the same way, or later values are read from the wrong
        // place.
        transparent = in.readByte() != 0;
        backToFinish = in.readByte() != 0;
        hideToolbar = in.readByte() != 0;
        exitAnimId = in.readInt();
    }

    /**
     * Parcelable requires this public static CREATOR, which the platform uses to rebuild the
     * object from a Parcel.
     */
    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (backToFinish ? 1 : 0));
        dest.writeByte((byte) (hideToolbar ? 1 : 0));
        dest.writeInt(exitAnimId);
    }

    @Override
    public int describeContents() {
        // 0, as the object holds no file descriptors.
        return 0;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public int getExitAnimId() {
        return exitAnimId;
    }

    public void setExitAnimId(int exitAnimId) {
        this.exitAnimId = exitAnimId;
    }
}
