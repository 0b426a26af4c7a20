/*
 * Each getInstance or with call makes a new loader bound to the given context; displayImage and
 * load do the same thing, handing the URL to Glide, which loads it asynchronously into the view.
 */
package com.lanrato.riversdk.core.util.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a remote image in an ImageView, through Glide.
 */
public class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public void displayImage(String url, ImageView imageView) {
        load(url, imageView);
    }

    public void load(String url, ImageView imageView) {
        // Glide ties the request to the lifecycle of this context.
        Glide.with(context).load(url).into(imageView);
    }
}
