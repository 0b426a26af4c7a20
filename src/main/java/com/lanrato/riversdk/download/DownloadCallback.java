/*
 * Turns an OkHttp call's outcome, which arrives on a network thread, into the two abstract results
 * and posts each one through TaskExecutor. A failed connection and an unsuccessful or bodiless
 * response both end in onFailure(Exception). A fully copied body ends in onSuccess(File). Progress
 * comes in through onProgress from whatever reads the body, such as a client from
 * ProgressBodyFactory.withProgress, and is handed to the UIHandler built on this object.
 */
package com.lanrato.riversdk.download;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.listener.ProgressListener;
import com.lanrato.riversdk.listener.UIProgressListener;
import com.lanrato.riversdk.net.okhttp.plus.handler.ProgressHandler;
import com.lanrato.riversdk.net.okhttp.plus.handler.UIHandler;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The callback of a download: the body is written to dir/fileName, then onSuccess gets the file on
 * the main thread; progress reaches the main thread as it comes.
 */
public abstract class DownloadCallback implements Callback, UIProgressListener, ProgressListener {

    private final String dir;
    private final String fileName;
    /**
     * The handler is built with this object as its listener, so it calls this subclass's own
     * onUIStart, onUIProgress and onUIFinish.
     */
    private final ProgressHandler handler = new UIHandler(this);

    public DownloadCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    @Override
    public void onProgress(Progress progress) {
        handler.dispatch(progress);
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // A connection failure never reaches onResponse, so it is posted here as the one-argument
        // onFailure.
        TaskExecutor.getInstance().post(() -> onFailure((Exception) e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                // An HTTP error such as 404 Not Found becomes the IOException "404:Not Found", so
                // it takes the same catch path as a failed write.
                throw new IOException(response.code() + ":" + response.message());
            }
            final File file = new File(dir, fileName);
            // Both streams close before success is posted, so onSuccess only sees a file that is
            // fully written; an existing file of that name is overwritten.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            TaskExecutor.getInstance().post(() -> onSuccess(file));
        } catch (final Exception e) {
            TaskExecutor.getInstance().post(() -> onFailure(e));
        } finally {
            // Closing in finally releases the response on the success, error-status and
            // write-failure paths alike.
            response.close();
        }
    }
}
