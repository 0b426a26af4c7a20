/*
 * Records how the app was opened. It saves the launching intent's data URI, then stores one
 * numeric deeplink source flag in UserInfoStore.
 */
package com.lanrato.riversdk.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInfoStore;

/**
 * Deep Link 参数处理
 */
public class DeepLinkHandler {

  public static void handleIntent(Context context, Intent intent) {
    // Read before the null check; its result decides flag 1, which takes precedence over the URI
    // text checks below.
    Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, intent);
    if (intent != null) {
      Uri uri = intent.getData();
      if (uri != null) {
        UserInfoStore.getInstance().setDeepLinkUrl(context, uri.toString());
      }
    }

    // 1: App Link, 2: google, 3: line
    if (targetUrl != null) {
      // The branches are tried in order, so at most one flag is written. A URI containing both
      // "google" and "line" gets 2, and if nothing matches the stored flag is left as it was.
      UserInfoStore.getInstance().setDeeplinkFlag(context, 1);
    } else if (isGoogleLink(intent)) {
      UserInfoStore.getInstance().setDeeplinkFlag(context, 2);
    } else if (isLineLink(intent)) {
      UserInfoStore.getInstance().setDeeplinkFlag(context, 3);
    }
  }

  private static boolean isLineLink(Intent intent) {
    Uri uri = intent.getData();
    if (uri == null) {
      return false;
    } else {
      String linkUrl = uri.toString();
      // Matches "line" anywhere in the full URI string, including host, path or query; the same
      // holds for "google" below.
      if (linkUrl.contains("line")) {
        return true;
      } else {
        return false;
      }
    }
  }

  private static boolean isGoogleLink(Intent intent) {
    Uri uri = intent.getData();
    if (uri == null) {
      return false;
    } else {
      String linkUrl = uri.toString();
      if (linkUrl.contains("google")) {
        return true;
      } else {
        return false;
      }
    }
  }

}
