/*
 * Shared base for share helpers built on WebRequestUtil. It checks that a local file can be
 * opened, builds the request bundle for an award share and validates the award fields. It also
 * forwards lifecycle calls to an optional SocialShareRequest delegate. File-check failures go to
 * the ShareFinishCallback with response code 0 and a message.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.sharing.SocialShareRequest;
import com.lanrato.riversdk.web.WebRequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShareBaseHelper extends WebRequestUtil {
    public static final String SOCIAL_APP_HOST_KEY = "SOCIAL_APP_HOST";

    public static final String SECRET_KEY_NAME = "SECRETKEY";

    /**
     * While null, release and handleActivityResult do nothing.
     */
    protected SocialShareRequest shareDelegate;

    /**
     * Returns true only if the path exists and can be opened for reading. The stream is opened
     * purely as a probe and closed in the finally block. A missing file reports 0 with a localized
     * message. A failed open reports 0 with the exception text. The callback must be non-null on
     * both failure paths.
     */
    protected boolean checkFileExists(Activity activity, String targetFilePath,
                                      ShareFinishCallback shareFinishCallback) {
        File targetFile = new File(targetFilePath);
        if (!targetFile.exists()) {
            LogHelper.e("WebRequestUtil", targetFilePath + " does not existw!");
            shareFinishCallback.onFinished(0,
                    ResourceUtils.getString(activity, "r1_sdk_file_not_exists"));
            return false;
        }
        boolean flag = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(targetFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            shareFinishCallback.onFinished(0, e.getMessage());
            flag = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return flag;
    }

    /**
     * Combines the configured app and product ids, the login account, the current time in whole
     * seconds and the four award fields. For example, 12345678 ms becomes "12345". Call
     * validateAwardInfo first, since a null award info fails here.
     */
    protected Bundle buildAwardBundle(ShareAwardInfo awardShareinfo) {
        Bundle data = new Bundle();
        String fbAppId = SDKInformation.getInstance().getConfigMap()
                .getStringData("FACEBOOK_APP_ID");
        String pid = SDKInformation.getInstance().getConfigMap()
                .getStringData("PRODUCTID");
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        // Integer division drops the milliseconds, so the timestamp string holds seconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        data.putString("appId", fbAppId);
        data.putString("gameId", pid);
        data.putString("timestamp", timestamp);
        data.putString("loginAccount", loginAccount);
        data.putString("achievementId", awardShareinfo.getAwardId());
        data.putString("serverId", awardShareinfo.getServerId());
        data.putString("roleId", awardShareinfo.getRoleId());
        data.putString("roleName", awardShareinfo.getRoleName());
        return data;
    }

    /**
     * Throws IllegalArgumentException when the info is null or any of award id, server id, role id
     * or role name is null or empty; otherwise it returns silently.
     */
    protected void validateAwardInfo(ShareAwardInfo awardShareinfo) {
        if (null == awardShareinfo || TextUtils.isEmpty(awardShareinfo.getAwardId())
                || TextUtils.isEmpty(awardShareinfo.getServerId())
                || TextUtils.isEmpty(awardShareinfo.getRoleId())
                || TextUtils.isEmpty(awardShareinfo.getRoleName())) {
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }

    /**
     * Logs the delegate out with the given context.
     */
    public void release(Context applicationContext) {
        if (this.shareDelegate != null) {
            this.shareDelegate.logout(applicationContext);
        }
    }

    /**
     * Passes the activity result through unchanged so the delegate can finish its own flow.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.shareDelegate != null) {
            this.shareDelegate.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Code 0 is the failure value used by checkFileExists.
     */
    public interface ShareFinishCallback {
        void onFinished(int responseCode, String responseResult);
    }
}
