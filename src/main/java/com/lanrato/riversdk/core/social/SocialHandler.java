package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.content.ShareContent;

/**
 * Base for per-platform social handlers. Every operation defaults to logging a warning and doing
 * nothing, so the result callback is never called unless a subclass overrides the method. Callers
 * waiting on it get no answer for unsupported operations.
 */
public abstract class SocialHandler implements ComponentHandler {
    private static final String TAG = "SocialHandler";
    
    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isSupported() {
        return false;
    }

    /**
     * No-op by default. SocialManager forwards the context here for platforms that pass its
     * component check.
     */
    public void attachContext(Context context) {

    }

    public void showSocialCenter(Activity activity, PlatformInfo.PlatformConfig pConfig, ResultCallback2<Bundle> resultCallback) {
        // pConfig must be non-null, because the warning reads its name. A platform with no config
        // entry throws NullPointerException here rather than logging.
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support showSocialCenter!!");
    }

    /**
     * 社交平台分享 image to social model
     * @param activity
     * @param pConfig
     * @param resultCallback
     */
    public void shareImage(Activity activity, PlatformInfo.PlatformConfig pConfig, Uri imageUri, ResultCallback2<Bundle> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support share!!");
    }

    /**
     * 社交平台分享 image & text to social model
     * @param activity
     * @param pConfig
     * @param resultCallback
     */
    public void shareText(Activity activity, PlatformInfo.PlatformConfig pConfig, String shareText, Uri imageUri, ResultCallback2<Bundle> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support share!!");
    }

    /**
     * 分享至social
     * @param activity
     * @param pConfig
     * @param content
     * @param resultCallback
     */
    public void shareContent(Activity activity, PlatformInfo.PlatformConfig pConfig, ShareContent content, ResultCallback2<Bundle> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support share!!");
    }

    /**
     * 获取游戏内好友列表
     * @param context
     * @param pConfig
     * @param resultCallback
     */
    public void getInGameFriends(Context context, PlatformInfo.PlatformConfig pConfig, ResultCallback2<Bundle[]> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support getInGameFriendsInfo!!");
    }
    

    /**
     * 获取可邀请的好友列表
     * @param context
     * @param pConfig
     * @param resultCallback
     */
    public void getInvitableFriends(Context context, PlatformInfo.PlatformConfig pConfig, ResultCallback2<Bundle[]> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support getInvitableFriendsInfo!!");
    }

    /**
     * 邀请好友
     * @param activity
     * @param pConfig
     * @param resultCallback
     */
    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig pConfig, String inviteFriendMsg, String inviteSendMsg, String[] friendsInviteToken, ResultCallback2<Bundle> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support inviteFriends!!");
    }

    /**
     * 发送礼物
     * @param activity
     * @param pConfig
     * @param message
     * @param title
     * @param objectId
     * @param friendsId
     * @param resultCallback
     */
    public void sendGift(Activity activity, PlatformInfo.PlatformConfig pConfig, String message, String title, String objectId, String[] friendsId, ResultCallback2<Bundle> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support sendGift!!");
    }

    /**
     * 上传文件到平台服务器
     * @param activity
     * @param pConfig
     * @param path
     * @param resultCallback
     */
    public void uploadFile(Activity activity, PlatformInfo.PlatformConfig pConfig, String path, ResultCallback2<Bundle> resultCallback) {
        LogHelper.w(TAG, "the platform["+pConfig.getName() + "] not support uploadFile2PlatServer!!");
    }
    /**
     * No-op by default. Handlers that start activities for a result override this to read the
     * reply.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        
    }
}
