/*
 * Contract for the platform sharers. It covers setup, passing activity results back into the
 * platform flow, and image and link sharing that report back through an SDKCallback.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

/**
 *  社媒分享 的底层接口
 */
public interface ShareApi {
    public void init(Context context);

    public void onActivityResult(Activity acitivity, int requestCode, int resultCode, Intent data);

    public void shareImage(Activity activity, String shareMsg, Uri picUri, SDKCallback sdkCallback);

    public void shareLink(Activity activity, String shareMsg, String linkUrl, SDKCallback sdkCallback);
}
