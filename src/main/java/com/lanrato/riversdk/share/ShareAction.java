/*
 * Contract for share handlers: init prepares one with a context, share runs one share and reports
 * to the SDKCallback, and onActivityResult receives results forwarded from the activity.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public interface ShareAction {

    void init(Context context);

    void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo, Uri filePath, SDKCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
