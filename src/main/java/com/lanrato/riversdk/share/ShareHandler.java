/*
 * Base for share handlers: its default share only logs that the operation is unsupported and never
 * calls the callback, so subclasses override it; init and onActivityResult stay abstract.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public abstract class ShareHandler implements ShareAction {
    @Override
    public void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo, Uri filePath, SDKCallback callback) {
        LogHelper.e("the operate is not supported!!");
    }
}
