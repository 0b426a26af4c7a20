/*
 * Stand-in for Glide's RequestOptions: the drawables shown while loading, on error and for a null
 * model, and the size to decode to.
 */
package com.bumptech.glide.request;

public class RequestOptions {

    public int placeholderId;
    public int errorId;
    public int fallbackId;
    public int width;
    public int height;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions fallback(int resourceId) {
        fallbackId = resourceId;
        return this;
    }

    public RequestOptions centerCrop() {
        return this;
    }

    public RequestOptions fitCenter() {
        return this;
    }

    public RequestOptions override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
