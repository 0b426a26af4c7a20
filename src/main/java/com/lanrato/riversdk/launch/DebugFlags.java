/*
 * Keeps a process-wide debug switch and, while it is on, shows a debug tip dialog over a given
 * activity after a short delay.
 */
package com.lanrato.riversdk.launch;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.view.DebugTipDialog;

/**
 * 一些debug相关的全局变量
 */
public class DebugFlags {

  /**
   * volatile, so a value set on one thread is seen by threads that later call isDebug or
   * showDebugTip.
   */
  private static volatile boolean debugEnabled;

  /**
   * 是否是debug环境
   */
  public static void setDebug(boolean debug) {
    debugEnabled = debug;
  }

  public static boolean isDebug() {
    return debugEnabled;
  }

  /**
   * 提示，当前是debug环境
   */
  public static void showDebugTip(final Activity activity) {
    // The flag is checked when this is called, not when the task runs, so the dialog still appears
    // 400 ms later even if debug was turned off in between.
    if (DebugFlags.debugEnabled) {
      /**
       * 延时 400 ms 再弹提示框
       */
      TaskExecutor.getInstance().postDelayed(new Runnable() {
        @Override
        public void run() {
          DebugTipDialog dialog = new DebugTipDialog(activity);
          dialog.show();
        }
      }, 400L/*ms*/);
    }
  }
}
