/*
 * Runnable that KakaoShare.shareImage hands to the TaskExecutor. It holds every argument of that
 * call plus the sharer and the application context, so the share can continue inside run. It
 * resolves the picture Uri to a file path, passes the path to the platform request, and lets
 * KakaoImageCallback carry the task into the next step.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.DebugLogger;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

class KakaoImageTask implements Runnable {
    final KakaoShare kakaoShare;
    final Activity activity;
    final Uri picUri;
    final SDKCallback SDKCallback;
    final Context applicationContext;
    final String shareMsg;

    KakaoImageTask(KakaoShare kakaoShare, Activity activity, Uri picUri, SDKCallback SDKCallback, Context applicationContext, String shareMsg)
    {
        this.kakaoShare = kakaoShare;
        this.activity = activity;
        this.picUri = picUri;
        this.SDKCallback = SDKCallback;
        this.applicationContext = applicationContext;
        this.shareMsg = shareMsg;
    }

    @Override
    public void run() {
        // Whatever FileUtils.getPath returns is logged and then passed on to sharePath as is.
        String filePath = FileUtils.getPath(activity, picUri);
        DebugLogger.d(filePath);
        kakaoShare.shareManager.sharePath(activity, filePath, new KakaoImageCallback(this));

    }
}
