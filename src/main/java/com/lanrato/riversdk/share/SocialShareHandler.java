/*
 * Routes shares through a share singleton. share writes the config's app host and secret key into
 * a Bundle under "SOCIAL_APP_HOST" and "SECRETKEY", initializes the singleton with it, then shares
 * the award info and file from the activity. The finish status passes to the SDKCallback
 * unchanged, and the message is wrapped in a map under "msg". onActivityResult hands results to
 * the singleton's handleActivityResult.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareBaseHelper;
import com.lanrato.riversdk.kakao.KakaoShare;

import java.util.HashMap;
import java.util.Map;

public class SocialShareHandler extends ShareHandler {
    @Override
    public void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo, Uri filePath, final SDKCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("SOCIAL_APP_HOST", config.getAppHost());
        bundle.putString("SECRETKEY", config.getSecretKey());
        // Initialization with the bundle comes before share so the singleton has this call's host
        // and key when sharing starts.
        KakaoShare.getInstance().init(bundle);
        KakaoShare.getInstance().share(activity, awardInfo, filePath,
                new ShareBaseHelper.ShareFinishCallback() {
                    @Override
                    public void onFinished(int status, String msg) {
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("msg", msg);
                        callback.onResult(status, data);
                    }
                });


    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        KakaoShare.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void init(Context context) {
        KakaoShare.getInstance().release(context);
    }
}
