/*
 * Shares images with text, and links, on Twitter through a SocialShareRequest. It reports to an
 * SDKCallback: 1 for success, -1 for cancel, and the platform code for failure. Each share first
 * loads the consumer credentials from app resources, together with the debug flag, into
 * PlatformInfo. For apps targeting Android 10 or later, shareImage moves the work to the
 * TaskExecutor, resolves the picture to a file and rewraps it as a FileProvider content Uri before
 * calling postImage. Otherwise postImage receives the caller's Uri directly.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.launch.DebugFlags;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TwitterShare extends ShareBase {

    public TwitterShare() {
        shareManager = new SocialShareRequest().setPlatform(PlatformInfo.Platform.TWITTER);
    }

    /**
     * Runs before every share request and reads both strings from resources each time.
     */
    private void configureTwitter(Context context){
        // Set the key and secret here
        PlatformInfo.setTwitterKeys(ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_KEY"),
                ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_SECRET"), DebugFlags.isDebug());
    }

    @Override
    public void shareImage(Activity activity, String shareMsg, Uri picUri, SDKCallback SDKCallback) {
        configureTwitter(activity);
        // For targetSdk 29+ the image is shared through a FileProvider uri
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            // Final copies that the anonymous Runnable can capture.
            final Activity targetActivity = activity;
            final Uri imageUri = picUri;
            final String message = shareMsg;
            final SDKCallback callback = SDKCallback;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Resolves the Uri to a filesystem path on the executor thread; a null path or
                    // a missing file skips posting.
                    String path = FileUtils.getPath(targetActivity, imageUri);
                    File photo = path == null ? null : new File(path);
                    if (photo != null && photo.exists()) {
                        // The authority comes from FileUtils and must match a FileProvider
                        // declared by the app; otherwise getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(targetActivity, FileUtils.getFileProviderAuthority(targetActivity), photo);
                        postImage(targetActivity, message, uri, callback);
                    } else {
                        // A picture that cannot be resolved is reported as a user cancel (code -1
                        // with the cancel text), not as a failure.
                        reportCancel(targetActivity.getApplicationContext(), callback);
                    }
                }
            });
            // Stops here so the original Uri is not posted as well; the result arrives later
            // through the Runnable.
            return;
        }
        postImage(activity, shareMsg, picUri, SDKCallback);
    }

    /**
     * Both image branches use this method. On the Android 10+ branch it runs on the executor
     * thread, so shareTextWithImage is called from there.
     */
    private void postImage(Activity activity, String shareMsg, Uri picUri, final SDKCallback SDKCallback) {
        final Context appContext = activity.getApplicationContext();
        // Unlike the photo paths of the other sharers, the message text is sent along with the
        // image.
        shareManager.shareTextWithImage(activity, shareMsg, picUri, new ResultCallback2<Bundle>() {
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

    @Override
    public void shareLink(Activity activity, String shareMsg, String linkUrl, final SDKCallback SDKCallback) {
        configureTwitter(activity);
        ShareContent shareContent = new ShareContent();
        // As in LineShare and KakaoShare, the message goes into the title, and no sourceId is set.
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
                // A success ignores the result Bundle and reports only the localized success text.
                infoMap.put("msg",  ResourceUtils.getString(appContext,"r1_social_share_success"));
                SDKCallback.onResult(1, infoMap);
            }
        });
    }
}
