/*
 * Routes social requests to a per-platform SocialHandler. Each public method takes a
 * SocialShareRequest and uses its platform key twice: to pick the handler from
 * BaseActionManager.socialHandlers and to pick the matching PlatformInfo.PlatformConfig from
 * PlatformInfo.platformConfigs, then passes both to the handler. A call goes through only if the
 * request is non-null, the activity (where one is taken) passes ActivityUtils.isActivityValid, and
 * the SOCIAL checker accepts the platform. Otherwise the method returns quietly and never calls
 * the result callback. One shared instance is reached through getInstance.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.component.BaseActionManager;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SocialManager extends BaseActionManager{

    /**
     * volatile makes the fully built instance visible to other threads once it is assigned, and
     * the unlocked first check in getInstance depends on that.
     */
    private volatile static SocialManager instance;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private SocialManager(){};

    public static SocialManager getInstance() {

        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }

        return instance;
    }


    /**
     * Takes a Context rather than an Activity, so unlike the share methods it runs no activity
     * validity check. The handler delivers the friend list through resultCallback as a Bundle
     * array.
     */
    public void fetchInvitableFriends(Context context, SocialShareRequest socialAction,  ResultCallback2<Bundle[]> resultCallback) {

        if (socialAction == null) return;

        // The checker decides for each platform whether its handler may be used. If it refuses,
        // the request is dropped and resultCallback is never called.
        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).getInvitableFriends(context, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), resultCallback);
        }
    }

    /**
     * Uses the same guard order as the other Activity-based methods: null request, then activity
     * validity, then the platform check. Each guard exits before any handler is touched.
     */
    public void shareImage(Activity activity, SocialShareRequest socialAction,  Uri imageUri, ResultCallback2<Bundle> resultCallback) {

        if (socialAction == null) return;

        if (!ActivityUtils.isActivityValid(activity)) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).shareImage(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), imageUri, resultCallback);
        }
    }

    public void shareText(Activity activity, SocialShareRequest socialAction, String shareText, Uri imageUri, ResultCallback2<Bundle> resultCallback) {

        if (socialAction == null) return;

        if (!ActivityUtils.isActivityValid(activity)) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).shareText(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), shareText, imageUri, resultCallback);
        }
    }

    public void shareContent(Activity activity, SocialShareRequest socialAction, ShareContent shareContent, ResultCallback2<Bundle> resultCallback) {

        if (socialAction == null) return;

        if (!ActivityUtils.isActivityValid(activity)) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).shareContent(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), shareContent, resultCallback);
        }
    }


    /**
     * Context-based like fetchInvitableFriends: only the null-request check and the platform check
     * guard the call to the handler's getInGameFriends.
     */
    public void fetchInGameFriends(Context context, SocialShareRequest socialAction,  ResultCallback2<Bundle[]> resultCallback) {

        if (socialAction == null) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).getInGameFriends(context, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), resultCallback);
        }
    }

    /**
     * friendsInviteToken is passed on unchanged; handling its contents or an empty array is left
     * to the platform handler.
     */
    public void inviteFriends(Activity activity, SocialShareRequest socialAction, String inviteFriendMsg, String inviteSendMsg, String[] friendsInviteToken, ResultCallback2<Bundle> resultCallback) {

        if (socialAction == null) return;

        if (!ActivityUtils.isActivityValid(activity)) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).inviteFriends(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), inviteFriendMsg, inviteSendMsg, friendsInviteToken, resultCallback);
        }
    }

    public void sendGift(Activity activity, SocialShareRequest socialAction, String message, String title, String objectId, String[] friendsId, ResultCallback2<Bundle> resultCallback) {

        if (socialAction == null) return;

        if (!ActivityUtils.isActivityValid(activity)) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).sendGift(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), message, title, objectId, friendsId, resultCallback);
        }
    }

    /**
     * Takes no caller callback. The manager supplies its own, which shows a toast on cancel, error
     * or failure and does nothing on success.
     */
    public void showSocialCenter(Activity activity, SocialShareRequest socialAction) {

        if (socialAction == null) return;

        if (!ActivityUtils.isActivityValid(activity)) return;

        // The callback holds the activity only through this weak reference, so a pending callback
        // does not keep it reachable. The handler still receives the strong reference.
        WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).showSocialCenter(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), new ResultCallback2<Bundle>() {

                @Override
                public void onSuccess(Bundle data) {
                }

                @Override
                public void onCancel() {
                    // activityRef.get() is read when the callback fires and returns null if the
                    // activity has already been collected.
                    ToastUtil.toastByData(activityRef.get(), "user cancel!");
                }

                @Override
                public void onError(int errorCode, String errorMessage, Map<String, Object> extras) {
                    // onError ignores errorCode and extras and shows only errorMessage.
                    ToastUtil.toastByData(activityRef.get(), errorMessage);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    ToastUtil.toastByData(activityRef.get(), errorMessage);
                }
            });
        }
    }

    /**
     * Takes path before socialAction, while the handler's uploadFile takes the config first and
     * the path after it. Callers must use this method's order.
     */
    public void uploadFile(Activity activity, String path, SocialShareRequest socialAction, final ResultCallback2<Bundle> resultCallback) {

        if (socialAction == null) return;

        if (!ActivityUtils.isActivityValid(activity)) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).uploadFile(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), path, resultCallback);
        }
    }

    /**
     * Passes the activity result to the request platform's handler only. There is no activity
     * validity check here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, SocialShareRequest socialAction){
        if (socialAction == null)  return;

        if (getChecker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {

            ((SocialHandler) BaseActionManager.socialHandlers.get(socialAction.getPlatform())).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Only the handler for the request's platform receives the context; other registered handlers
     * are left alone.
     */
    public void attachContext(Context context, SocialShareRequest socialShareRequest) {

        if (socialShareRequest == null) return;

        if (getChecker(ComponentType.SOCIAL).checked(socialShareRequest.getPlatform())) {
            ((SocialHandler) BaseActionManager.socialHandlers.get(socialShareRequest.getPlatform())).attachContext(context);
        }
    }

}
