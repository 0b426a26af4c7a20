/*
 * Runnable executed on TaskExecutor that resolves the image Uri to a file path and uploads it with
 * the signed request entity. Its fields hold what PicUploadCallback needs to continue the share.
 */
package com.lanrato.riversdk.facebookshare;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.DebugLogger;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareBaseHelper;

class ShareImageUploadTask implements Runnable {

    final FacebookShareManager shareManager;

    final Activity activity;

    final Uri imgUri;

    final String url;

    final RequestEntity entity;

    final Bundle bundle;

    final ShareBaseHelper.ShareFinishCallback callback;

    ShareImageUploadTask(
            final FacebookShareManager shareManager,
            final Activity activity,
            final Uri imgUri,
            final String url,
            final RequestEntity entity,
            final Bundle bundle,
            final ShareBaseHelper.ShareFinishCallback callback) {
        super();
        this.shareManager = shareManager;
        this.activity = activity;
        this.imgUri = imgUri;
        this.url = url;
        this.entity = entity;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public void run() {
        // FileUtils turns the Uri into a local path; when that path is empty no upload is made and
        // the task returns.
        String filePath = FileUtils.getFilePath(activity, imgUri);
        if (!TextUtils.isEmpty(filePath)) {
            DebugLogger.log(filePath);
            // The image is sent under the field name pic together with the entity's signed fields,
            // to the share content endpoint.
            DoRequestUtil.getInstance().uploadFile(activity, url, "pic", filePath, entity, true,
                    new PicUploadCallback(this));
        }
    }
}
