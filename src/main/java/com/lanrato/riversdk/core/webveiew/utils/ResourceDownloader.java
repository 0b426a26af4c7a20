/*
 * Builds a GET request for the entry's URL on a client from HttpManager and blocks until the body
 * is copied into filePath/fileName; the result reaches the callback before download returns.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.net.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one web resource into its cache file, on the calling thread.
 */
public class ResourceDownloader {

    /**
     * The entry's file path and name must be set first. Because execute blocks, callers keep this
     * off the main thread.
     */
    public static void download(Context context, CacheEntry entry, ResultCallback2<File> callback) {
        File file = new File(entry.getFilePath(), entry.getFileName());
        Request request = new Request.Builder().url(entry.getUrl()).build();
        try (Response response = new HttpManager.Builder().build().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // An HTTP error or missing body goes to onFailure with the status code, e.g. 404;
                // no file is opened or written.
                callback.onFailure(response.code(), "download failed: " + response.code());
                return;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            callback.onSuccess(1, file);
        } catch (IOException e) {
            // Network and write errors go to onError with code 0, apart from onFailure; success
            // reports code 1 with the written file.
            callback.onError(0, e.toString());
        }
    }
}
