/*
 * Continues a Kakao image share after the local file has been handed to the platform. On success
 * it takes the returned resource URL and starts a second share, a content share, through
 * KakaoShare.shareImageUrl. Cancel and failure are reported straight to the task's SDKCallback.
 */
package com.lanrato.riversdk.social;

import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;

import java.util.Map;

class KakaoImageCallback implements ResultCallback2<Bundle> {
    final KakaoImageTask imageTask;

    KakaoImageCallback(KakaoImageTask task)
    {
        this.imageTask = task;
    }

    @Override
    public void onCancel() {
        imageTask.kakaoShare.reportCancel(imageTask.applicationContext, imageTask.SDKCallback);
    }

    @Override
    public void onError(int errCode, String errMsg, Map<String, Object> data) {
        onFailure(errCode, errMsg);
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        imageTask.kakaoShare.reportResult(errCode, errMsg, imageTask.SDKCallback);
    }

    @Override
    public void onSuccess(Bundle info) {
        // A missing key yields null, which is then passed on as the picture URL.
        String resourceUrl =info.getString("RESOURCE_URL");
        imageTask.kakaoShare.shareImageUrl(imageTask.activity, imageTask.shareMsg, resourceUrl, imageTask.SDKCallback);
    }
}
