package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

/**
 * Starts chunked transfers: each task runs on its own handler, which gets the app's context.
 */
public class ChunkTaskDispatcher {

    private static final ChunkTaskDispatcher instance = new ChunkTaskDispatcher();
    private static Context appContext;

    public static ChunkTaskDispatcher getInstance() {
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void addTask(DownloadTask task) {
        BaseTaskHandler handler = task.getHandler();
        if (handler.context == null) {
            handler.context = appContext;
        }
        handler.startTask(task);
    }
}
