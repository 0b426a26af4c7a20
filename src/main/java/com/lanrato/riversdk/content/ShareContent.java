/*
 * Mutable holder for one share request: title, description, link, image and free extra data,
 * filled through one of three constructors or by setting its public fields.
 */
package com.lanrato.riversdk.content;

import android.net.Uri;

/**
 * usage : share content
 */
public class ShareContent {

    /**
     * 标题
     */
    public String title = "";
    /**
     * 描述
     */
    public String description = "";
    /**
     * 图标Url
     */
    @Deprecated
    public String imageUrl = "";

    /**
     * 链接
     */
    public String contentUrl = "";

    /**
     * 图片Uri
     */
    public Uri imageUri;

    /**
     * 行为以及类型
     */
    public int sourceId = -1;
    /**
     * Both sourceId and sourceType start at -1 until a caller assigns them.
     */
    public int sourceType = -1;

    /**
     * 额外参数
     */
    public Object extra;

    /**
     * description and imageUrl keep their empty-string defaults; imageUri and extra stay null.
     */
    public ShareContent(String title, String contentUrl) {
        this.title = title;
        this.contentUrl = contentUrl;
    }


    public ShareContent(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }


    /**
     * All strings are empty, imageUri and extra are null, and both source fields are -1.
     */
    public ShareContent() {
    }

    /**
     * Prints only the four string fields; imageUri, sourceId, sourceType and extra are left out.
     */
    @Override
    public String toString() {
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
