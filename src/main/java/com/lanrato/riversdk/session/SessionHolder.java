/*
 * Lazily creates one process-wide holder that owns a single IgniterManager. That manager is built
 * together with the holder and returned by every getIgniterManager call.
 */
package com.lanrato.riversdk.session;

import com.lanrato.riversdk.state.IgniterManager;

/**
 * 实现单例模式
 */
public class SessionHolder {

  private final IgniterManager igniterManager = new IgniterManager();

  private SessionHolder() {

  }

  public static SessionHolder getInstance() {
      if (instance == null) {
          synchronized (SessionHolder.class) {
              if (instance == null) {
                  instance = new SessionHolder();
              }
          }
      }
      return instance;
  }

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built holder to other
   * threads.
   */
  private static volatile SessionHolder instance;

  public IgniterManager getIgniterManager() {
    return igniterManager;
  }
}
