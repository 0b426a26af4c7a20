package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;

/**
 * 资源缓存
 *
 */

public interface ResourceCache<T> {

  /**
   * 获取缓存对应的实体
   */
  CacheEntry getEntry(String url);

  /**
   * 根据url获取缓存文件
   */
  void fetch(Context context, CacheEntry resource, final ResultCallback2<T> resultCallback);

  /**
   * 删除缓存文件
   */
  boolean remove(String url);

  /**
   * 删除所有的缓存文件
   */
  void clear();
}
