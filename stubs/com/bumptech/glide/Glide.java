/*
 * Stand-in for Glide (an AAR, not a plain jar on Maven Central): loads an image URL with OkHttp on
 * a worker thread and shows it in an ImageView on the main thread, with the options' placeholder,
 * error and fallback drawables; or downloads it to the cache folder.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Glide {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    private Glide(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }

    private static byte[] fetch(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    public class RequestBuilder {

        private final String url;
        private RequestOptions options = new RequestOptions();

        RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder apply(RequestOptions requestOptions) {
            options = requestOptions;
            return this;
        }

        /**
         * Unlike Glide, nothing is cached and an earlier load into the same view is not cancelled,
         * so each call downloads again and whichever load finishes last sets the image.
         */
        public void into(final ImageView imageView) {
            if (url == null || url.isEmpty()) {
                setIfSet(imageView, options.fallbackId);
                return;
            }
            setIfSet(imageView, options.placeholderId);
            executor.execute(() -> {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = fetch(url);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException | IllegalArgumentException ignored) {
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(() -> {
                    if (loaded != null) {
                        // Scales to exactly width by height without keeping the aspect ratio, and
                        // centerCrop or fitCenter have no effect; Target.SIZE_ORIGINAL is not
                        // above zero, so the bitmap stays as decoded.
                        imageView.setImageBitmap(options.width > 0
                                ? Bitmap.createScaledBitmap(loaded, options.width, options.height, true) : loaded);
                    } else {
                        setIfSet(imageView, options.errorId);
                    }
                });
            });
        }

        /** Downloads the image to the cache folder; the future gives the file. */
        public Future<File> downloadOnly(int width, int height) {
            return executor.submit(() -> {
                File file = new File(context.getCacheDir(), "glide-" + Integer.toHexString(url.hashCode()));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(fetch(url));
                }
                return file;
            });
        }

        private void setIfSet(ImageView imageView, int resourceId) {
            if (resourceId != 0) {
                imageView.setImageResource(resourceId);
            }
        }
    }
}
