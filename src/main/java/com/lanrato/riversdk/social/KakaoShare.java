/*
 * Shares images and links to Kakao through a SocialShareRequest and reports each outcome to an
 * SDKCallback: 1 for success, -1 for cancel, and the platform's code for failure. Image sharing
 * takes two steps. shareImage hands a KakaoImageTask to the TaskExecutor, the task sends the local
 * file path through sharePath, and KakaoImageCallback feeds the returned resource URL into
 * shareImageUrl, which posts it as ordinary share content. Success messages use the localized
 * r1_social_share_success string rather than a post id.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.HashMap;
import java.util.Map;

public class KakaoShare extends ShareBase {

    public KakaoShare() {
        shareManager = new SocialShareRequest().setPlatform(PlatformInfo.Platform.KAKAO);
        PlatformInfo.enableKakao();
    }

    /**
     * Reached from KakaoImageCallback as the second step of an image share. The content carries
     * the message and the resource URL, and its other two string arguments are empty.
     */
    final void shareImageUrl(final Activity activity, String shareMsg, String picUrl, final SDKCallback SDKCallback) {
        final Context appContext = activity.getApplicationContext();
        String shareUrl = "";
        ShareContent shareContent = new ShareContent(shareMsg, "", picUrl, shareUrl);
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
                // The success text is looked up through the application context that was captured
                // before the request.
                infoMap.put("msg", ResourceUtils.getString(appContext,"r1_social_share_success"));
                SDKCallback.onResult(1, infoMap);
            }
        });
    }

    @Override
    public void shareImage(Activity activity, String shareMsg, Uri picUri, final SDKCallback SDKCallback) {
        Context appContext = activity.getApplicationContext();
        // Returns at once; the SDKCallback is answered later through the task's chain, never
        // inside this call.
        TaskExecutor.getInstance().execute(new KakaoImageTask(this, activity, picUri, SDKCallback, appContext, shareMsg));
    }

    @Override
    public void shareLink(Activity activity, String shareMsg, String linkUrl, final SDKCallback SDKCallback) {
        ShareContent shareContent = new ShareContent();
        // Unlike the Facebook classes, this puts the message into the title alongside the URL.
        shareContent.title = shareMsg;
        shareContent.contentUrl = linkUrl;
        final Context appContext = activity.getApplicationContext();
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
