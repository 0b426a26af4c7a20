/*
 * Routes the image upload response back into FacebookShareManager: callbackError ends the flow
 * with code 0, and callbackSuccess passes the JSON to handleShareContentResponse with the task's
 * activity, bundle and callback, as the link-only path does.
 */
package com.lanrato.riversdk.facebookshare;

import com.lanrato.riversdk.core.callback.ResultCallback4;

import org.json.JSONObject;

class PicUploadCallback implements ResultCallback4<JSONObject> {

    final ShareImageUploadTask uploadTask;

    PicUploadCallback(final ShareImageUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void callbackError(String s) {
        uploadTask.callback.onFinished(0, s);
    }

    @Override
    public void callbackSuccess(JSONObject object) {
        uploadTask.shareManager.handleShareContentResponse(
                uploadTask.activity, object, uploadTask.bundle, uploadTask.callback);
    }
}
