/*
 * Shares photos and links on Facebook through a SocialShareRequest and turns each ResultCallback2
 * outcome into an SDKCallback result. Both share paths use the same mapping. onError drops its
 * data map and falls through to onFailure, which forwards the platform code and message. onCancel
 * reports -1 with a localized cancel text. onSuccess reports 1 with the post id and a literal
 * "success" message. The request object set in the constructor is also exposed through
 * getShareManager.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.HashMap;
import java.util.Map;

public class FacebookShare extends ShareBase {
    public FacebookShare() {
        shareManager = new SocialShareRequest().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    @Override
    public void shareImage(Activity activity, String shareMsg, Uri picUri, final SDKCallback SDKCallback) {
        // Declared final so the anonymous callback can use it to look up the localized cancel
        // text.
        final Context appContext = activity.getApplicationContext();
        // Only the image Uri goes to the request; shareMsg is not used on the photo path.
        shareManager.sharePhoto(activity, picUri, new ResultCallback2<Bundle>() {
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
                infoMap.put("postId", info.getString("postId"));
                infoMap.put("msg", "success");
                SDKCallback.onResult(1, infoMap);
            }
        });
    }

    @Override
    public void shareLink(Activity activity, String shareMsg, String linkUrl, final SDKCallback SDKCallback) {
        final Context appContext = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = linkUrl;
        // Link shares set sourceId 1, and, as with photos, the message text is not included.
        shareContent.sourceId = 1;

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
                infoMap.put("postId", info.getString("postId"));
                infoMap.put("msg", "success");
                SDKCallback.onResult(1, infoMap);
            }
        });
    }

    /**
     * Returns the same instance that the constructor created and that both share methods use.
     */
    public SocialShareRequest getShareManager() {
        return shareManager;
    }
}
