/*
 * Runs a Kakao share as a chain of asynchronous steps, each handing on to the next: fetch the
 * server time, optionally upload an image, request share content, send the share through the
 * social delegate, then request a reward. One request bundle travels through the steps and gathers
 * the clock offset and the content token. host and secretKey, set by init, form each URL and sign
 * each request, so init must run before share. Share results reach the callback as 1 for success,
 * 0 for failure, -1 for cancel and 10001 for a network error, while a failed time request passes
 * on its own status code.
 */
package com.lanrato.riversdk.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ActionCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareBaseHelper;
import com.lanrato.riversdk.core.share.ShareBaseHelper.ShareFinishCallback;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Kakao分享类
 */
public class KakaoShare extends ShareBaseHelper {

    public static final String TAG = "KakaoShare";

    /**
     * volatile together with the double null check makes getInstance create a single instance even
     * when several threads call it at once.
     */
    private static volatile KakaoShare instance;

    /**
     * Paths such as "common/time" are appended with no separator, so host must already end in one.
     */
    private String host;
    private String secretKey;
    /**
     * 图片的Uri
     */
    private Uri imageUri;

    private KakaoShare() {
    }

    public static KakaoShare getInstance() {
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }
        return instance;
    }

    SocialShareRequest getShareDelegate() {
        return shareDelegate;
    }



    /**
     * Enabling Kakao and creating the delegate happen before the empty-parameter check, so they
     * take effect even when it throws.
     */
    public void init(Bundle paramsBundle) {
        host = paramsBundle.getString("SOCIAL_APP_HOST");
        secretKey = paramsBundle.getString("SECRETKEY");
        PlatformInfo.enableKakao();
        shareDelegate = new SocialShareRequest().setPlatform(PlatformInfo.Platform.KAKAO);

        if(StringUtils.isEmpty(host) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 分享图片
     * @param imageUri 需要分享的图片的Uri
     * @param callback 结果回调
     */
    public void share(Activity activity, ShareAwardInfo shareAwardInfo, Uri imageUri, final ShareFinishCallback callback) {

        // Without an image, the share skips validateAwardInfo and clears any Uri left from an
        // earlier call, so the time callback goes straight to the content request.
        if(imageUri == null) {
            this.imageUri = null;
            requestServerTime(activity, buildAwardBundle(shareAwardInfo), callback);
            return;
        }
        validateAwardInfo(shareAwardInfo);
        // Kept in a field because the time callback below reads it to choose between uploading and
        // fetching content.
        this.imageUri = imageUri;
        requestServerTime(activity, buildAwardBundle(shareAwardInfo), callback);
    }

    /**
     * 请求服务端时间后 上传图片
     * @param activity Activity
     * @param requestBundle 请求信息
     * @param callback 结果回调
     */
    private void requestServerTime(final Activity activity,
                                   final Bundle requestBundle,
                                   final ShareFinishCallback callback) {
        requestServerTimestamp(activity, host + "common/time", secretKey, requestBundle, new ResultCallback2<Long>() {

            @Override
            public void onSuccess(int statusCode, Long serverTimeMillis) {
                //服务端与本地的时间差
                long now = System.currentTimeMillis() / 1000;
                // The local clock is taken in seconds, so the server value is used as seconds too.
                // A server time of 1000 against a local 990 gives a difference of 10, which later
                // requests add to the local time.
                long difference = serverTimeMillis - now;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);
                requestBundle.putLong("difference", difference);

                //如果传了照片Uri，就需要上传照片 否则直接获取分享内容
                if(imageUri != null) {
                    uploadImage(activity, imageUri, requestBundle, callback);
                } else {
                    fetchKakaoContent(activity, null, requestBundle, callback);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Errors from the time request reach the callback with the server's own status
                // code, not one of the share codes.
                callback.onFinished(statusCode, errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
    }

    /**
     * 上传图片
     * @param imageUri 图片的Uri
     */
    private void uploadImage(final Activity activity, Uri imageUri, final Bundle requestBundle, final ShareFinishCallback callback) {
        LogHelper.i(TAG, "uploadImage");
        TaskExecutor.getInstance().execute(new UploadImageTask(this, activity, imageUri, callback, requestBundle));
    }

    void fetchKakaoContent(final Activity activity, final String imgUrl, final Bundle requestBundle, final ShareFinishCallback callback) {
        RequestEntity params = RequestEntity.obtain(requestBundle);
        String url = host + "ingame/get_kakao_content";
        // The timestamp is local seconds plus the stored offset, so it follows the server clock.
        // The sign is computed after the timestamp is put, so generateSign sees it in params.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()/ 1000 + requestBundle.getLong("difference")));
        params.put("sign",  generateSign(params, secretKey));
        DoRequestUtil.getInstance().postWithProgress(activity, url, params, true,  new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleContentResult(activity, imgUrl, requestBundle, paramObject, callback);
            }

            @Override
            public void callbackError(String paramString) {
                // Network failures are reported as 10001 with a localized message.
                finish(10001, ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        });

    }

    private void handleContentResult(final Activity activity, String imgUrl, Bundle requestBundle, JSONObject json, final ShareFinishCallback callback) {
        if (json == null) {
            finish(0, "server error!", callback);
            return;
        }

        int code = json.optInt("result");
        String msg = json.optString("msg");

        // Only result 1 counts as success; a missing data object is still treated as a server
        // error.
        if ( 1 == code) {//   0 : 失败， 1 : 成功
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                String title = data.optString("TITLE");
                String link = data.optString("LINK");
                String thumb = data.optString("THUMB");
                String description = data.optString("DESCRIPTION");
                String token = data.optString("TOKEN");
                // The token goes back into the shared bundle, so the reward request, which builds
                // its params from that bundle, sends it.
                requestBundle.putString("token", token);
                ShareContent shareInfo = new ShareContent();
                shareInfo.title = title;
                // An uploaded image URL takes priority; without one, the server's THUMB is used.
                if( imgUrl != null) {
                    shareInfo.imageUrl = imgUrl;
                } else {
                    shareInfo.imageUrl = thumb;
                }
                shareInfo.contentUrl = link;
                shareInfo.description = description;
                sendShare(activity, shareInfo, requestBundle, callback);
            } else {
                finish(0, "server error!", callback);
            }
        } else {
            finish(0, msg, callback);
        }
    }

    private void sendShare(final Activity activity, ShareContent shareContent, final Bundle requestBundle, final ShareFinishCallback callback) {
        if(shareDelegate != null) {
            // Only a completed share moves on to the reward request; a cancel gives -1 and a
            // failure gives 0.
            shareDelegate.shareContent(activity, shareContent, new ActionCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle value) {
                    fetchKakaoReward(activity, requestBundle, callback);
                }

                @Override
                public void onCancel() {
                    finish(-1, "user cancel!", callback);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    finish(0, errorMsg, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> errorInfo) {
                    onFailure(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * 奖励请求
     * @param activity
     * @param requestBundle
     * @param callback
     */
    private void fetchKakaoReward(final Activity activity, Bundle requestBundle, final ShareFinishCallback callback) {
        RequestEntity params = RequestEntity.obtain(requestBundle);
        String url = host + "ingame/get_kakao_reward";
        // The timestamp and sign are rebuilt here rather than reused, since time has passed since
        // the content request.
        params.put("timestamp",  String.valueOf(System.currentTimeMillis()/ 1000 + requestBundle.getLong("difference")));
        params.put("sign",generateSign(params, secretKey));
        DoRequestUtil.getInstance().postWithProgress(activity, url, params, true,  new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleRewardResult(paramObject, callback);
            }

            @Override
            public void callbackError(String paramString) {
                finish(10001, ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        });

    }

    private void handleRewardResult(JSONObject  json, ShareFinishCallback callback) {
        if (json == null) {
            finish(0, "server error!", callback);
            return;
        }
        String msg = json.optString("msg");
        // The server's result maps to 1 or 0, and its msg passes through unchanged.
        if( 1 == json.optInt("result")) {
            finish(1, msg, callback);
        } else {
            finish(0, msg, callback);
        }
    }

    /**
     * A null callback is allowed, and the result is then dropped.
     */
    void finish(int code, String msg, ShareFinishCallback callback) {
        if(callback != null) {
            callback.onFinished(code, msg);
        }
    }
}
