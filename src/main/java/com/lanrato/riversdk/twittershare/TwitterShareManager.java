/*
 * Runs a rewarded Twitter share against a social server as a chain of asynchronous steps, each of
 * which reports to one ShareFinishCallback. configure must run first, because it stores the server
 * host and signing secret that every request uses. A share first fetches server time to get a
 * clock offset. Then, optionally after uploading an image, it fetches share content and a token,
 * posts to Twitter through SocialShareRequest, and finally asks the server for the reward with the
 * resulting post id. The request Bundle is passed along the whole chain and collects the offset
 * and the token.
 */
package com.lanrato.riversdk.twittershare;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DebugLogger;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareBaseHelper;
import com.lanrato.riversdk.core.share.ShareBaseHelper.ShareFinishCallback;
import com.lanrato.riversdk.launch.DebugFlags;
import com.lanrato.riversdk.sharecallback.ShareCallback;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Twitter分享
 */
public class TwitterShareManager extends ShareBaseHelper {
    public static final String TAG = "TwitterShare";

    /**
     * Volatile so that the double-checked locking in getInstance never exposes a partly built
     * instance.
     */
    private static volatile TwitterShareManager instance = null;

    /**
     * Endpoint paths are appended to this value with no separator, so the configured host must
     * already end with one.
     */
    private String socialAppHost;
    private String secretKey;

    private Uri imageUri;

    private TwitterShareManager() {

    }

    /**
     * The second null check inside the lock keeps concurrent first calls from creating two
     * instances.
     */
    public static TwitterShareManager getInstance() {
        if (instance == null) {
            synchronized (TwitterShareManager.class) {
                if (instance == null) {
                    instance = new TwitterShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Twitter consumer keys are read from resources and registered before the check below, so they
     * are set even when this method throws for a missing host or secret.
     */
    public void configure(final Activity activity, Bundle params) {
        socialAppHost = params.getString("SOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");

        // 初始化Twitter分享
        String twitterKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
        String twitterSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");
        PlatformInfo.setTwitterKeys(twitterKey, twitterSecret, DebugFlags.isDebug());

        if (StringUtils.isEmpty(socialAppHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * A null uri takes the text-only path; a non-null uri first validates the award info and then
     * shares with an uploaded image.
     */
    public void shareAwardContent(Activity activity, ShareAwardInfo awardInfo, Uri uri, ShareFinishCallback callback) {
        if (uri == null) {//原流程
            // The imageUri field is read when requestServerTime starts, to pick the upload or
            // text path, and each call overwrites it.
            imageUri = null;
            Bundle dataBundle = buildAwardBundle(awardInfo);
            requestServerTime(activity, dataBundle, callback);
        } else {//带图
            validateAwardInfo(awardInfo);
            imageUri = uri;
            Bundle dataBundle = buildAwardBundle(awardInfo);
            requestServerTime(activity, dataBundle, callback);
        }
    }

    private void requestServerTime(final Activity activity, final Bundle bundle, final ShareFinishCallback callback) {
        String url = socialAppHost + "common/time";
        // Captures the field now, so the asynchronous callback uses this call's image and not one
        // written by a later call.
        final Uri shareImageUri = imageUri;
        requestServerTimestamp(activity, url, secretKey, bundle, new ResultCallback2<Long>() {

            @Override
            public void onSuccess(int code, Long msg) {
                // The offset is in seconds: with a server time of 5100 and a device time of 5000
                // the difference is 100, which is later added to device seconds to stamp each
                // signed request.
                long deviceTime = System.currentTimeMillis() / 1000L;
                long difference = msg - deviceTime; // 时间差
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + msg + " difference:" + difference);

                bundle.putLong("difference", difference);
                if (shareImageUri != null) {//带图分享需要多上传
                    uploadImage(activity, shareImageUri, bundle, callback);
                } else {
                    requestTwitterContent(activity, bundle, callback);
                }
            }

            // A failed time request ends the share with the server's code and message; the content
            // request is never sent.
            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });

    }

    /**
     * Stamps and signs the request on the calling thread, then hands the file upload to a
     * background task. The image goes to the same content endpoint that the text path uses.
     */
    private void uploadImage(final Activity activity, final Uri uri, final Bundle bundle, final ShareFinishCallback callback) {
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = socialAppHost + "ingame/get_twitter_content";
        long timestamp = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));
        // The timestamp is put first, so generateSign sees it among the fields it signs.
        requestEntity.put("sign", generateSign(requestEntity, secretKey));

        TaskExecutor.getInstance().submit(new ShareImageTask(this, activity, uri, url, requestEntity, bundle, callback));
    }

    /**
     * Background task that carries everything the upload and its continuation need, because it
     * runs after uploadImage has returned.
     */
    class ShareImageTask implements Runnable {
        final TwitterShareManager owner;
        final Activity activity;
        final Uri imageUri;
        final String url;
        final RequestEntity requestEntity;
        final Bundle requestBundle;
        final ShareFinishCallback callback;

        ShareImageTask(final TwitterShareManager owner, final Activity activity, final Uri imageUri, final String url,
                       final RequestEntity entity, final Bundle bundle, final ShareFinishCallback callback) {
            this.owner = owner;
            this.activity = activity;
            this.imageUri = imageUri;
            this.url = url;
            this.requestEntity = entity;
            this.requestBundle = bundle;
            this.callback = callback;
        }

        @Override
        public void run() {
            String path = FileUtils.getPathFromUri(activity, imageUri);
            // A uri that cannot be resolved to a path ends the share with code 0, and no upload is
            // sent.
            if (!TextUtils.isEmpty(path)) {
                DebugLogger.log(path);
                DoRequestUtil.getInstance().uploadFile(activity, url, "pic", path, requestEntity, true,
                        new ImageUploadCallback(this));
            } else {
                callback.onFinished(0, "image path is empty");
            }
        }

        /**
         * Routes the upload result back through the owning manager, so a successful upload
         * continues exactly like the text path.
         */
        class ImageUploadCallback implements ResultCallback4<JSONObject> {
            final ShareImageTask task;

            ImageUploadCallback(final ShareImageTask task) {
                this.task = task;
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                task.owner.requestShareContent(task.activity, paramObject, task.requestBundle, task.callback);
            }

            @Override
            public void callbackError(String msg) {
                task.callback.onFinished(0, msg);
            }
        }
    }

    /**
     * Text-only counterpart of uploadImage: same endpoint, timestamp and signing, posted without a
     * file.
     */
    private void requestTwitterContent(final Activity activity, final Bundle bundle, final ShareFinishCallback callback) {
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        String url = socialAppHost + "ingame/get_twitter_content";

        long timestamp = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));
        requestEntity.put("sign", generateSign(requestEntity, secretKey));

        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                requestShareContent(activity, paramObject, bundle, callback);
            }

            @Override
            public void callbackError(String msg) {
                callback.onFinished(0, msg);
            }
        });
    }

    /**
     * 获取分享数据，执行分享
     */
    private void requestShareContent(Activity activity, JSONObject response, final Bundle bundle,
                                     final ShareFinishCallback callback) {
        final Activity activityTemp = activity;
        // parseJsonData's outcomes are forwarded straight to the finish callback; only its boolean
        // result decides whether sharing continues below.
        boolean success = parseJsonData(response, new ResultCallback2<String>() {
            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onSuccess(int code, String msg) {
                callback.onFinished(code, msg);
            }

        });
        JSONObject resultObject = response.optJSONObject("data");
        // When parsing fails or data is missing, this method sends nothing further.
        if (success && resultObject != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + resultObject.toString());
            String title = resultObject.optString("TITLE");
            String websiteUrl = resultObject.optString("LINK");
            String imageUrl = resultObject.optString("THUMB");
            String description = resultObject.optString("DESCRIPTION");

            // 设置Token
            bundle.putString("token", resultObject.optString("TOKEN"));
            // The token stored in the shared bundle travels into requestReward, which builds its
            // request from that bundle.
            shareToTwitter(activityTemp, title, description, imageUrl, websiteUrl, bundle, callback);
        }
    }


    /**
     * Twitter分享
     */
    private void shareToTwitter(final Activity context, String title, String description, String imageUrl, String websiteUrl,
                                final Bundle bundle, final ShareFinishCallback callback) {

        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = description;
        shareContent.imageUrl = imageUrl;
        shareContent.contentUrl = websiteUrl;

		// shareDelegate is the inherited field, and it is replaced with a fresh request on every
		// share.
		shareDelegate = new SocialShareRequest();
        shareDelegate.setPlatform(PlatformInfo.Platform.TWITTER).shareContent(context, shareContent, new ShareCallback<Bundle>() {
            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestTwitterShare onCancel");
                // Cancellation reports -1, which is distinct from the 0 used for request failures.
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(final int code, final String msg, Map<String, Object> extrasInfo) {
                LogHelper.w(TAG, "requestTwitterShare onError code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // The post id from the Twitter result is passed on to claim the reward.
                requestReward(context, result.getString("postId"), bundle, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestTwitterShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }
        });
    }

    private void requestReward(final Activity activity, final String postId, final Bundle bundle, final ShareFinishCallback callback) {
        String url = socialAppHost + "ingame/get_twitter_reward";
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        long timestamp = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));
        // The sign is generated before postId is added, so postId is not among the fields it is
        // computed from.
        requestEntity.put("sign", generateSign(requestEntity, secretKey));
        if (!StringUtils.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                String msg = response.optString("msg");
                // Only result 1 counts as rewarded. Any other value, including a missing field
                // (optInt gives 0), reports 0 with the server's msg.
                if (response.optInt("result") == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onFinished(0, msg);
            }
        });
    }
}
