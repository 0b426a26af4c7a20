/*
 * Carries one share's activity, image Uri, callback and request bundle into a Runnable that
 * KakaoShare submits to TaskExecutor.
 */
package com.lanrato.riversdk.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.DebugLogger;
import com.lanrato.riversdk.core.share.ShareBaseHelper.ShareFinishCallback;

class UploadImageTask implements Runnable {

    final KakaoShare kakaoShare;
    final Activity activity;
    final Uri imageUri;
    final ShareFinishCallback callback;
    final Bundle requestBundle;

    UploadImageTask(final KakaoShare kakaoShare, final Activity activity, final Uri imageUri, final ShareFinishCallback callback, final Bundle requestBundle) {
        this.kakaoShare = kakaoShare;
        this.activity = activity;
        this.imageUri = imageUri;
        this.callback = callback;
        this.requestBundle = requestBundle;
    }

    @Override
    public void run() {
        // Resolves the Uri to a file path and passes it to the delegate's sharePath. The result
        // comes back through ImageUploadCallback, which reads these same fields to resume the
        // share.
        String path = FileUtils.getPath(activity, imageUri);
        DebugLogger.d(path);
        kakaoShare.getShareDelegate().sharePath(activity, path, new ImageUploadCallback(this));
    }
}
