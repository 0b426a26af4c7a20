/*
 * Wraps one cache entry so that FileUrlCache.fetch can run on whatever thread executes it. The
 * callback bodies are empty, so the task's only effect is the file kept or downloaded by the
 * cache.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;

import java.io.File;

/**
 * preload task
 *
 */

public class PreloadTask implements Runnable {

  private static final String TAG = "r1$d";

  private Context mContext;

  private CacheEntry mCacheEntry;

  public PreloadTask(Context context, CacheEntry cacheEntry) {

    mContext = context;
    mCacheEntry = cacheEntry;

  }

  /**
   * A null entry makes fetch return at once, and the task does nothing.
   */
  @Override public void run() {

    FileUrlCache.getInstance().fetch(mContext, mCacheEntry, new ResultCallback2<File>() {
      @Override public void onError(int errorCode, String errorMsg) {

      }

      @Override public void onSuccess(int resultCode, File file) {

      }

      @Override public void onFailure(int errorCode, String errorMsg) {

      }
    });

  }
}
