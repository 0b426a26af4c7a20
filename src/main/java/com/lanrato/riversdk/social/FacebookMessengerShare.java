/*
 * Shares links through a SocialShareRequest bound to the Facebook platform and reports each
 * outcome to an SDKCallback. Image sharing is declined. A link request is a ShareContent that
 * carries only the URL and a sourceId. The platform's ResultCallback2 answers are mapped onto the
 * ShareBase helpers: a failure passes its code through, a cancel becomes -1, and a success becomes
 * 1.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.HashMap;
import java.util.Map;

public class FacebookMessengerShare extends ShareBase {

    public FacebookMessengerShare() {
        shareManager = new SocialShareRequest().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    @Override
    public void shareImage(Activity activity, String shareMsg, Uri picUri, SDKCallback SDKCallback) {
        // Only logs a warning; the SDKCallback is never invoked, so a caller waiting on it gets no
        // result.
        LogHelper.w("messenger do not support share photo!");
    }

    @Override
    public void shareLink(Activity activity, String shareMsg, String linkUrl, final SDKCallback SDKCallback) {
        final Context appContext = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = linkUrl;
        // Messenger sets sourceId 2 where FacebookShare sets 1, and shareMsg is not put into the
        // content.
        shareContent.sourceId = 2;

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
                // Bundle.getString returns null for a missing key, so the map then holds a null
                // postId.
                infoMap.put("postId", info.getString("postId"));
                infoMap.put("msg", "success");
                SDKCallback.onResult(1, infoMap);
            }
        });
    }
}
