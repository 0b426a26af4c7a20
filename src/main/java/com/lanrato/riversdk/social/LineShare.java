/*
 * Shares photos and links to LINE through a SocialShareRequest and reports the result to an
 * SDKCallback. Construction binds the request to the LINE platform and calls
 * PlatformInfo.enableLine. Both share methods map the platform callbacks the same way. onError
 * drops its data map and defers to onFailure, which forwards the code and message. onCancel
 * reports -1 with the localized cancel text. onSuccess reports 1 with the localized success text
 * and ignores the returned Bundle.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.HashMap;
import java.util.Map;

public class LineShare extends ShareBase {
    public LineShare() {
        shareManager = new SocialShareRequest().setPlatform(PlatformInfo.Platform.LINE);
        PlatformInfo.enableLine();
    }

    @Override
    public void shareImage(Activity activity, String shareMsg, Uri picUri, final SDKCallback SDKCallback) {
        final Context appContext = activity.getApplicationContext();
        // The photo path sends only the Uri; shareMsg is not forwarded.
        shareManager.sharePhoto(activity, picUri, new ResultCallback2<Bundle>() {
            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> data) {
                // Routing through onFailure keeps a single reporting path, and the extra data map
                // is discarded.
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                reportResult(errCode, errMsg, SDKCallback);
            }

            @Override
            public void onCancel() {
                reportCancel(appContext, SDKCallback);
            }

            @Override
            public void onSuccess(Bundle info) {
                Map<String, String> infoMap = new HashMap<String, String>();
                // No fields are read from the result Bundle, so a success carries only the
                // message.
                infoMap.put("msg", ResourceUtils.getString(appContext,"r1_social_share_success"));
                SDKCallback.onResult(1, infoMap);
            }
        });
    }

    @Override
    public void shareLink(Activity activity, String shareMsg, String linkUrl, final SDKCallback SDKCallback) {
        final Context appContext = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        // The link path puts the message into the title and the link into contentUrl; no sourceId
        // is set here.
        shareContent.title = shareMsg;
        shareContent.contentUrl = linkUrl;
        shareManager.shareContent(activity, shareContent, new ResultCallback2<Bundle>() {
            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> data) {
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                reportResult(errCode, errMsg, SDKCallback);
            }

            @Override
            public void onCancel() {
                reportCancel(appContext, SDKCallback);
            }

            @Override
            public void onSuccess(Bundle info) {
                Map<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("msg", ResourceUtils.getString(appContext,"r1_social_share_success"));
                SDKCallback.onResult(1, infoMap);
            }
        });
    }
}
