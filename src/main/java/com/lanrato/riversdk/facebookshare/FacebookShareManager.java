/*
 * Runs a Facebook share-for-reward flow against a game server as a chain of asynchronous steps.
 * shareWithAward builds a request Bundle, then requestServerTimestamp fetches the server time and
 * stores the clock offset in it. The flow then asks the server for share content, either directly
 * or by uploading the chosen image on a background task, shares that content through
 * SocialShareRequest, and finally requests the reward with the resulting post id. Each server
 * request signs an offset-corrected timestamp with secretKey, so init must run before any share,
 * and failures are reported through ShareFinishCallback.onFinished.
 */
package com.lanrato.riversdk.facebookshare;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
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
import com.lanrato.riversdk.listener.ShareResultListener;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FacebookShareManager extends ShareBaseHelper {

    public static final String TAG = "FacebookShare";

    /**
     * Double-checked locking in getInstance relies on volatile so other threads see a fully built
     * instance.
     */
    private static volatile FacebookShareManager instance;
    // Facebook
    private String appHost;

    /**
     * Key passed to generateSign and to the server-time request; appHost, above, is a base URL to
     * which endpoint paths such as common/time are appended directly.
     */
    private String secretKey;

    /**
     * imageUri is held on the singleton from shareWithAward until requestServerTimestamp copies
     * it for that share.
     */
    private Uri imageUri;

    private AtomicBoolean requesting = new AtomicBoolean(false);

    private FacebookShareManager() {
    }

    public static FacebookShareManager getInstance() {
        if (instance == null) {
            synchronized (FacebookShareManager.class) {
                if (instance == null) {
                    instance = new FacebookShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any share: appHost and secretKey are both assigned before the check, so an
     * empty value throws IllegalArgumentException after replacing the earlier ones.
     */
    public void init(Bundle params) {
        appHost = params.getString("FBSOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Facebook分享奖励入口，imgUri 为空时只分享链接
     */
    public void shareWithAward(Activity activity, ShareAwardInfo shareAwardInfo, Uri imgUri, ShareFinishCallback callback) {
        // Only the image path runs validateAwardInfo first; both paths set or clear imageUri
        // before requestServerTimestamp reads it.
        if (imgUri == null) {
            imageUri = null;
            Bundle bundle = buildAwardBundle(shareAwardInfo);
            requestServerTimestamp(activity, bundle, callback);
        } else {
            validateAwardInfo(shareAwardInfo);
            imageUri = imgUri;
            Bundle bundle = buildAwardBundle(shareAwardInfo);
            requestServerTimestamp(activity, bundle, callback);
        }
    }

    private void requestServerTimestamp(final Activity activity, final Bundle bundle,
                                        final ShareFinishCallback callback) {
        requesting.set(true);
        final Uri shareImageUri = imageUri;
        // Uses the inherited overload, which takes the time URL and secretKey; its result arrives
        // in one of the three callbacks below.
        requestServerTimestamp(activity, appHost + "common/time", secretKey, bundle, new ResultCallback2<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeMillis) {
                long timeMillis = System.currentTimeMillis();
                long serverTimeSecond = serverTimeMillis;
                // The server value is used as seconds: with a server time of 5,000 and a local
                // clock of 4,990,000 ms (4,990 s), difference is 10, and later requests send local
                // seconds plus 10.
                long difference = serverTimeSecond - timeMillis / 1000;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);

                // Stored in the shared bundle so each later request in this flow can rebuild a
                // server-aligned timestamp.
                bundle.putLong("difference", difference);
                // The image is the one captured when this share was started.
                if (shareImageUri != null) {
                    uploadImageAndShare(activity, shareImageUri, bundle, callback);
                } else {
                    requestShareContent(activity, bundle, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFinished(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFinished(errorCode, errorMsg);
            }
        });
    }

    /**
     * Request Server For Share Content
     */
    private void requestShareContent(final Activity activity, final Bundle requestBundle,
                                     final ShareFinishCallback callback) {
        // The entity is obtained from the bundle; timestamp is put before sign, so generateSign is
        // given an entity that already holds it.
        RequestEntity subEntity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_share_content";
        subEntity.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000) + requestBundle.getLong("difference")));
        subEntity.put("sign", generateSign(subEntity, secretKey));
        // A server response goes to handleShareContentResponse, while callbackError ends the flow
        // with code 0.
        DoRequestUtil.getInstance().postWithProgress(activity, url, subEntity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject respsSource) {
                handleShareContentResponse(activity, respsSource, requestBundle, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }

    /**
     * Request Server For Upload Facebook Img
     *
     * @param activity
     * @param imgUri   图片地址
     * @param callback
     */
    private void uploadImageAndShare(final Activity activity, Uri imgUri,
                                     final Bundle requestBundle, final ShareFinishCallback callback) {
        // Builds the same signed entity and endpoint as requestShareContent; ShareImageUploadTask
        // then resolves the image path and uploads it on TaskExecutor.
        RequestEntity subEntity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_share_content";
        subEntity.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000) + requestBundle.getLong("difference")));
        subEntity.put("sign", generateSign(subEntity, secretKey));

        TaskExecutor.getInstance().execute(new ShareImageUploadTask(this, activity, imgUri, url, subEntity, requestBundle, callback));
    }

    /**
     * @param activity      上下文
     * @param object        服务器响应参数
     * @param requestBundle 请求参数Bundle
     * @param callback      回调
     */
    void handleShareContentResponse(Activity activity, JSONObject object, Bundle requestBundle, final ShareFinishCallback callback) {
        // parseJsonData reports the outcome to callback itself; its return value decides whether
        // the flow continues to the Facebook share.
        boolean success = parseJsonData(object, new ResultCallback2<String>() {
            @Override
            public void onSuccess(int status, String successMsg) {
                callback.onFinished(status, successMsg);
            }

            @Override
            public void onError(int status, String errorMsg) {
                callback.onFinished(status, errorMsg);
            }

            @Override
            public void onFailure(int status, String failureMsg) {
                callback.onFinished(status, failureMsg);
            }
        });
        JSONObject jSONObject = object.optJSONObject("data");

        // Without a data object nothing more happens here, even when parsing reported success.
        if (success && jSONObject != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + jSONObject.toString());
            String title = jSONObject.optString("TITLE");
            String link = jSONObject.optString("LINK");
            String thumb = jSONObject.optString("THUMB");
            String desc = jSONObject.optString("DESCRIPTION");
            // TOKEN goes into the bundle that requestShareReward later builds its entity from.
            requestBundle.putString("token", jSONObject.optString("TOKEN"));
            //Fb Share
            shareToFacebook(activity, title, desc, thumb, link, requestBundle, callback);
        }
    }

    private void shareToFacebook(final Activity activity, String title, String msg, String imgUri, String url,
                                 final Bundle bundle, final ShareFinishCallback callback) {
        ShareContent content = new ShareContent();
        content.title = title;
        content.description = msg;
        content.imageUrl = imgUri;
        content.contentUrl = url;

        // shareDelegate is an inherited field; each share replaces the previous request object.
        shareDelegate = new SocialShareRequest();
        shareDelegate.setPlatform(PlatformInfo.Platform.FACEBOOK)
                .shareContent(activity, content, new ShareResultListener<Bundle>() {

                    @Override
                    public void onSuccess(Bundle obj) {
                        // Only a successful Facebook post moves on to the reward request, carrying
                        // postId from the result bundle.
                        requestShareReward(activity, obj.getString("postId"), bundle, callback);
                    }


                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> error) {
                        LogHelper.w(TAG, "requestFBShare onError code = " + errorCode + " msg = " + errorMsg);
                        callback.onFinished(errorCode, errorMsg);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogHelper.w(TAG, "requestFBShare onFailed code = " + errorCode + " msg = " + errorMsg);
                        callback.onFinished(errorCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "requestFBShare onCancel");
                        // Cancellation is reported with code -1 and message cancel, distinct from
                        // the 0 used for request errors.
                        callback.onFinished(-1, "cancel");
                    }
                });
    }

    /**
     * Share Success Request Reward
     */
    private void requestShareReward(final Activity activity, String postId, Bundle paramsBundle,
                                    final ShareFinishCallback callback) {
        String urlShareReward = appHost + "ingame/get_share_reward";
        final RequestEntity subEntity = RequestEntity.obtain(paramsBundle);
        // A fresh timestamp and sign are made here rather than reusing the content request's, with
        // the same stored offset.
        subEntity.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000) + paramsBundle.getLong("difference")));
        subEntity.put("sign", generateSign(subEntity, secretKey));
        // postId is put only when non-empty, after sign has been computed from the entity.
        if (!StringUtils.isEmpty(postId)) {
            subEntity.put("postId", postId);
        }

        DoRequestUtil.getInstance().postWithProgress(activity, urlShareReward, subEntity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject respsSource) {
                String msg = respsSource.optString("msg");
                // Reward result 1 maps to code 1; any other value, including a missing result read
                // as 0 by optInt, maps to 0, with the server msg in both cases.
                if (respsSource.optInt("result") == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }
        });
    }
}
