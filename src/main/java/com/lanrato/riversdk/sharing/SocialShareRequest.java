/*
 * Request object for social actions on one platform: each method forwards to the SocialManager
 * singleton and passes this request in, so the manager can read the platform chosen through
 * setPlatform. The request holds no other state, so setPlatform should be called before any
 * forwarding method.
 */
package com.lanrato.riversdk.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.social.SocialManager;

public class SocialShareRequest {
    public static final String selectedPlatform = "SocialAction";

    /**
     * Null until setPlatform is called, and getPlatform returns it as is.
     */
    private PlatformInfo.Platform platform;

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void login(Activity activity) {
        // Forwards to showSocialCenter with this request.
        SocialManager.getInstance().showSocialCenter(activity, this);
    }

    public void logout(Context context) {
        // Forwards to attachContext with the given context and this request.
        SocialManager.getInstance().attachContext(context, this);
    }

    public void sharePhoto(Activity activity, Uri imgUri, ResultCallback2<Bundle> callback) {
        SocialManager.getInstance().shareImage(activity, this, imgUri, callback);
    }

    public void shareTextWithImage(
            Activity activity, String text, Uri imgUri, ResultCallback2<Bundle> callback) {
        SocialManager.getInstance().shareText(activity, this, text, imgUri, callback);
    }

    public void shareContent(Activity activity, ShareContent content, ResultCallback2<Bundle> callback) {
        SocialManager.getInstance().shareContent(activity, this, content, callback);
    }

    /**
     * Forwards to the manager's fetchInvitableFriends, not to a method of the same name as this
     * one.
     */
    public void fetchFriends(Context context, ResultCallback2<Bundle[]> callback) {
        SocialManager.getInstance().fetchInvitableFriends(context, this, callback);
    }

    public SocialShareRequest setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Despite the name, this forwards to fetchInGameFriends, so it differs from fetchFriends
     * above.
     */
    public void fetchInvitableFriends(Context context, ResultCallback2<Bundle[]> callback) {
        SocialManager.getInstance().fetchInGameFriends(context, this, callback);
    }

    public void inviteFriends(
            Activity activity,
            String message,
            String title,
            String[] friendsInviteToken,
            ResultCallback2<Bundle> callback) {
        SocialManager.getInstance()
                .inviteFriends(activity, this, message, title, friendsInviteToken, callback);
    }

    public void sendGameRequest(
            Activity activity,
            String message,
            String title,
            String objectId,
            String[] friendsId,
            ResultCallback2<Bundle> callback) {
        // Forwards to the manager's sendGift, with objectId and friend ids passed through
        // unchanged.
        SocialManager.getInstance()
                .sendGift(activity, this, message, title, objectId, friendsId, callback);
    }

    public void sharePath(Activity activity, String imagePath, ResultCallback2<Bundle> callback) {
        // The manager takes the path before this request in its argument order.
        SocialManager.getInstance().uploadFile(activity, imagePath, this, callback);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the host activity's result values through with this request, so platform results
        // can reach the manager.
        SocialManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }
}
