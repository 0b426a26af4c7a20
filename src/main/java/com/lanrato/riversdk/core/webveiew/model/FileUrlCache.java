/*
 * Keeps web resources as files on disk and hands them to callers through a ResultCallback2. One
 * shared instance is created lazily by getInstance, and its root directory starts as the
 * application's cache directory. fetch finds the file from the entry's own path and name, not from
 * rootPath. If the entry's expected hash matches the file's hash, fetch returns the file at once;
 * otherwise it passes the request to ResourceDownloader. getEntry, remove and clear work only on
 * files directly inside rootPath. They match a file by the last path segment of a URL.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.webveiew.utils.ResourceDownloader;

import java.io.File;

public class FileUrlCache implements ResourceCache<File> {

  private static final String TAG = "SDUrlCache";

  /**
   * Directory scanned by getEntry, remove and clear and returned by getRootPath; setRootPath
   * replaces it for later calls.
   */
  private String rootPath;

  /**
   * volatile makes a thread that sees a non-null reference in the unlocked check also see the
   * fully constructed object.
   */
  private static volatile FileUrlCache sInstance;

  /**
   * Needs RiverSDKApplicationProxy to already hold the Application when getInstance is first
   * called, because the cache directory is read here.
   */
  private FileUrlCache() {
    rootPath = RiverSDKApplicationProxy
        .getApplication()
        .getApplicationContext()
        .getCacheDir()
        .getAbsolutePath();
  }

  public static FileUrlCache getInstance() {
    if (sInstance == null) {
      synchronized (FileUrlCache.class) {
        // Second check under the lock stops two threads that both passed the outer check from each
        // creating an instance.
        if (sInstance == null) {
          sInstance = new FileUrlCache();
        }
      }
    }

    return sInstance;
  }

  @Override public void fetch(Context context, CacheEntry resource,
      final ResultCallback2<File> resultCallback) {
    if (resource == null) {
      return;
    }

    String fileName = resource.getFilePath() + File.separator + resource.getFileName();
    File file = new File(fileName);

    // For an existing HTML file the callback is never invoked, neither success nor failure.
    if (resource.isHtml() && file.exists()) {
      // html 文件已存在时不再校验 hash，也不重新下载
      LogHelper.i(TAG, "html file exists， url=" + resource.getUrl());
      return;
    }

    //先读取缓存，判断对应的HASH是否匹配， 如果相同，直接返回缓存文件，否则再加载新文件
    String localHash = null;
    // The file is hashed only when the entry carries an expected hash; with a null expected hash
    // the check below fails and the resource is always downloaded.
    if (resource.getHash() != null) {
      localHash = EncryptUtils.getFileHash(file);
    }

    if (resource.getHash() != null && resource.getHash().equals(localHash)) {
      // Result code 1 is the value passed when the cached file is served without downloading.
      resultCallback.onSuccess(1, file);
      LogHelper.i(TAG, "resource file exists， url=" + resource.getUrl());
      return;
    }

    ResourceDownloader.download(context, resource, resultCallback);
  }

  public FileUrlCache setRootPath(String rootPath) {
    // A null or empty path leaves the previous root unchanged; returning this allows chained
    // calls.
    if (!TextUtils.isEmpty(rootPath)) {
      this.rootPath = rootPath;
    }

    return this;
  }

  public String getRootPath() {
    return rootPath;
  }

  @Override public boolean remove(String urlPath) {
    if (TextUtils.isEmpty(urlPath)) {
      return false;
    }

    String targetFileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
    if (TextUtils.isEmpty(targetFileName)) {
      return false;
    }

    File rootFile = new File(rootPath);
    if (!rootFile.exists()) {
      return false;
    }

    File[] files = rootFile.listFiles();
    boolean hasFound = false;

    // Stops at the first file whose name matches; the return value reports the match, not the
    // result of delete.
    for (File file : files) {
      if (file.getName().equals(targetFileName)) {
        hasFound = true;
        file.delete();
        break;
      }
    }

    return hasFound;
  }

  @Override public CacheEntry getEntry(String urlPath) {
    if (TextUtils.isEmpty(urlPath)) {
      return null;
    }

    String targetFileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
    if (TextUtils.isEmpty(targetFileName)) {
      return null;
    }

    File rootFile = new File(rootPath);
    if (!rootFile.exists()) {
      return null;
    }

    File[] files = rootFile.listFiles();

    for (File file : files) {
      if (file.getName().equals(targetFileName)) {
        // The hash is recomputed from the file contents on every call, so a large file costs a
        // full read.
        CacheEntry cacheResource = new CacheEntry(urlPath, EncryptUtils.getFileHash(file));
        cacheResource.setFilePath(rootPath);
        cacheResource.setFileName(targetFileName);
        return cacheResource;
      }
    }

    return null;
  }

  @Override public void clear() {
    File rootFile = new File(rootPath);
    if (!rootFile.exists()) {
      return;
    }
    File[] files = rootFile.listFiles();

    // File.delete removes a subdirectory only when it is empty, so nested content can survive.
    for (File file : files) {
      file.delete();
    }
  }
}
