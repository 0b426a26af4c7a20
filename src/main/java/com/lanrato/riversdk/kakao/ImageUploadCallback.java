/*
 * Receives the result of uploading the share image and passes it back into KakaoShare. On success
 * the returned RESOURCE_URL becomes the image for the content request; a cancel ends the share
 * with -1, and a failure or error ends it with 0 and the message.
 */
package com.lanrato.riversdk.kakao;

import android.os.Bundle;

import java.util.Map;

import com.lanrato.riversdk.actions.ActionCallback;

class ImageUploadCallback implements ActionCallback<Bundle> {

    final UploadImageTask task;

    ImageUploadCallback(final UploadImageTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Bundle value) {
        String url = value.getString("RESOURCE_URL");
        task.kakaoShare.fetchKakaoContent(task.activity, url, task.requestBundle, task.callback);
    }

    @Override
    public void onCancel() {
        task.kakaoShare.finish(-1, "user cancel!", task.callback);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        task.kakaoShare.finish(0, errorMsg, task.callback);
    }

    @Override
    public void onError(int errorCode, String errorMsg, Map<String, Object> errorInfo) {
        onFailure(errorCode, errorMsg);
    }

}
