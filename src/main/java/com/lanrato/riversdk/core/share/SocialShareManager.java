/*
 * Singleton that routes social actions to per-platform share objects held in two EnumMaps keyed by
 * SocialType. A built-in Facebook entry also supplies the request object used for login, friend
 * lookup and invites. Each entry point records the object doing the work (pendingShare,
 * activeShare or activeAwardShare), so later handleActivityResult and release calls reach it.
 * Results return through SDKCallback as a code and a map with a "msg" entry: 1 for success, -1 for
 * user cancel, and the platform's code or 0 for failures. getDeeplink reads a URI from the intent
 * or from the stored deep link.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.listener2.AuthListener;
import com.lanrato.riversdk.actions.ActionCallback;
import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.floatview.model.FriendInfo;
import com.lanrato.riversdk.share.ShareAction;
import com.lanrato.riversdk.share.ShareConfig;
import com.lanrato.riversdk.sharing.SocialShareRequest;
import com.lanrato.riversdk.social.FacebookShare;
import com.lanrato.riversdk.social.ShareApi;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialShareManager {
    private static final String TAG = "SocialShareManager";

    /**
     * Taken from the built-in FacebookShare and used directly for friend lookup and invites,
     * without going through the maps.
     */
    private SocialShareRequest facebookShare;

    /**
     * Backs share(). The FACEBOOK_TYPE entry added at construction is never replaced, because
     * setShareMaps skips that key.
     */
    private EnumMap<SocialType, ShareApi> platformShareMap;

    /**
     * Backs shareImageWithAward and stays empty until setShareMaps supplies entries.
     */
    private EnumMap<SocialType, ShareAction> awardShareMap;

    /**
     * Auth action from the latest loginFacebook call. It takes priority over both share fields in
     * handleActivityResult and release.
     */
    private AuthAction pendingShare;

    private ShareApi activeShare;
    private ShareAction activeAwardShare;

    /**
     * Set by the first setShareMaps call, which makes every later call a no-op.
     */
    private boolean initialized;

    private SocialShareManager() {
        platformShareMap = new EnumMap<>(SocialType.class);
        awardShareMap = new EnumMap<>(SocialType.class);
        initShareProviders();
    }

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SocialShareManager instance;

    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    private void initShareProviders() {
        FacebookShare facebookShare = new FacebookShare();
        this.facebookShare = facebookShare.getShareManager();
        platformShareMap.put(SocialType.FACEBOOK_TYPE, facebookShare);
    }

    /**
     * 根据配置文件初始化不同的实现
     *
     * @param platformShareMap platform分享表
     * @param awardShareMap    award分享表
     */
    public void setShareMaps(EnumMap<SocialType, ShareApi> platformShareMap, EnumMap<SocialType, ShareAction> awardShareMap) {
        // Only the first call has any effect.
        if (initialized) {
            return;
        }
        // 移除默认map中的配置
        for (SocialType socialType : platformShareMap.keySet()) {
            // The supplied Facebook entry is skipped so the built-in one stays. For example, a map
            // holding FACEBOOK_TYPE and one other type adds only the other type. Award entries are
            // copied in full and replace any existing ones with the same key.
            if (socialType == SocialType.FACEBOOK_TYPE) {
                continue;
            }
            this.platformShareMap.put(socialType, platformShareMap.get(socialType));
        }
        this.awardShareMap.putAll(awardShareMap);
        initialized = true;
    }

    /**
     * An unmapped type throws. A non-empty imgUrl wins over imgUri, so with both set only
     * shareLink runs. With neither set, the callback gets 0 and the invalid-params message, and
     * activeShare is left as it was.
     */
    public void share(Activity activity, SocialType shareType, String shareInfo, String imgUrl, Uri imgUri, SDKCallback sdkCallback) {
        ShareApi shareManager = platformShareMap.get(shareType);
        if (shareManager == null) {
            throw new IllegalArgumentException("only support line,facebook,messenger,twitter and kakao.");
        }
        if (StringUtils.isNotEmpty(imgUrl)) {
            activeShare = shareManager;
            shareManager.shareLink(activity, shareInfo, imgUrl, sdkCallback);
        } else if (imgUri != null) {
            activeShare = shareManager;
            shareManager.shareImage(activity, shareInfo, imgUri, sdkCallback);
        } else {
            notifyResult(0,
                    ResourceUtils.getString(activity, "r1_social_invalid_params"), sdkCallback);
        }
    }

    public void loginFacebook(final Activity activity, SDKCallback callback) {
        // The new auth action becomes pendingShare so that activity results are routed to it; the
        // 2 is passed to authorize unchanged.
        pendingShare = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        final Context applicationContext = activity.getApplicationContext();
        pendingShare.setAuthListener(new AuthListener<Bundle>() {

            @Override
            public void onError(int errorCode, String errorMessage, Map dataMap) {
                // The data map is dropped and the error is reported the same way as a failure.
                onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                notifyResult(errorCode, errorMessage, callback);
            }

            @Override
            public void onCancel() {
                notifyUserCancel(applicationContext, callback);
            }

            @Override
            public void onSuccess(Bundle resultMap) {
                // A successful login continues straight into the friend lookup, so the callback
                // fires only after that lookup ends.
                fetchFriends(applicationContext, resultMap, callback);
            }
        }).authorize(activity, 2);
    }

    private void fetchFriends(Context applicationContext, final Bundle userInfo, final SDKCallback callback) {
        // Without a Facebook request object the chain stops here and the callback is never called.
        if (facebookShare == null) return;
        facebookShare.fetchInvitableFriends(applicationContext,
                new ActionCallback<Bundle[]>() {
                    @Override
                    public void onError(int code, String msg, Map<String, Object> dataMap) {
                        onFailure(code, msg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        notifyResult(code, msg, callback);
                    }

                    @Override
                    public void onCancel() {
                        notifyUserCancel(applicationContext, callback);
                    }

                    @Override
                    public void onSuccess(Bundle[] friendsBundle) {
                        collectFriendsInfo(applicationContext, userInfo, friendsBundle, callback);
                    }
                });
    }

    public void shareImageWithAward(final Activity activity, ShareConfig shareConfig, ShareAwardInfo shareAwardInfo, SocialType socialType, final Uri imgUri, final SDKCallback callback) {
        // Unsupported types throw. A supported type with no award share entry returns without ever
        // calling the callback.
        if (!shareConfig.isSupported(socialType)) {
            throw new IllegalArgumentException("the social type "
                    + socialType + " is not supported to shareImageWithAward");
        }
        ShareAction shareAction = awardShareMap.get(socialType);
        if (shareAction != null) {
            activeAwardShare = shareAction;
            shareAction.share(activity, shareConfig, shareAwardInfo, imgUri, callback);
        }
    }

    /**
     * 整理FB返回的Bundle数据，返回SDKCallback中的Map数据
     *
     * @param applicationContext applicationContext
     * @param userInfo           用户信息
     * @param friendsArray       好友信息
     * @param callback           结果回调
     */
    private void collectFriendsInfo(Context applicationContext, Bundle userInfo, final Bundle[] friendsArray, SDKCallback callback) {
        // The map always carries the user's fbid, token, picture and name. "friendsInfo" is added
        // only when there is at least one friend, as a JSON array of FriendInfo. Both branches
        // report code 1: an empty friend list still counts as success and differs only in its
        // message.
        Map<String, String> map = new HashMap<>();
        map.put("fbid", userInfo.getString("fbid"));
        map.put("accessToken", userInfo.getString("accessToken"));
        map.put("picture", userInfo.getString("picture"));
        map.put("fb_name", userInfo.getString("name"));
        if (friendsArray != null && friendsArray.length > 0) {
            List<FriendInfo> friendInfoList = new ArrayList<>();
            for (Bundle current : friendsArray) {
                FriendInfo friendInfo = new FriendInfo();
                friendInfo.setToken(current.getString("inviteToken"));
                friendInfo.setName(current.getString("name"));
                friendInfo.setPicture(current.getString("picture"));
                friendInfo.setFbId(current.getString("fbid"));
                friendInfoList.add(friendInfo);
            }
            map.put("friendsInfo", GsonHolder.getGson().toJson(friendInfoList));
            String friendPrompt = ResourceUtils.getString(applicationContext,
                    "r1_sdk_get_fb_friendinfo_success");
            map.put("msg", friendPrompt);
            callback.onResult(1, map);
        } else {
            String emptyFriendPrompt = ResourceUtils.getString(applicationContext,
                    "r1_sdk_fb_friendinfo_empty");
            map.put("msg", emptyFriendPrompt);
            callback.onResult(1, map);
        }

    }

    /**
     * A null intent fails at once. Otherwise the intent's data URI is used, falling back to the
     * saved deep link URL when the intent has none. Success gives code 1 with the URL string under
     * "deeplink_url". Finding no URI from either source gives 0.
     */
    public void getDeeplink(Activity activity, Intent intent, ResultCallback2<Map<String, String>> callback) {
        if (intent == null) {
            callback.onFailure(0,
                    ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
            return;
        }
        Uri targetUri = intent.getData();
        if (targetUri == null) {
            String storedUrl = UserInfoStore.getInstance().getDeepLinkUrl();
            if (StringUtils.isNotEmpty(storedUrl)) {
                targetUri = Uri.parse(storedUrl);
            }
        }
        if (targetUri != null) {
            Map<String, String> map = new HashMap<>();
            String message = ResourceUtils.getString(activity, "r1_get_deepklink_success");
            map.put("msg", message);
            String rawUrl = targetUri.toString();
            map.put("deeplink_url", rawUrl);
            callback.onSuccess(1, map);
        } else {
            callback.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
        }
    }

    public void inviteFriends(final Activity activity, String title, String message, final SDKCallback callback) {
        // 使用FB邀请好友的功能
        final Context applicationContext = activity.getApplicationContext();
        // No active field is set here, so release and handleActivityResult reach this flow only
        // through whatever holder is already set.
        facebookShare.inviteFriends(activity, message, title, null, new ActionCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> dataMap) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(code, msg, callback);
            }

            @Override
            public void onCancel() {
                notifyUserCancel(applicationContext, callback);
            }

            @Override
            public void onSuccess(Bundle resultBundle) {
                Map<String, String> resultMap = new HashMap<>();
                String sharePrompt = ResourceUtils.getString(applicationContext, "r1_social_share_success");
                resultMap.put("msg", sharePrompt);
                ArrayList<String> friendIdList = resultBundle.getStringArrayList("friendsId");
                // "friendsId" is added as a JSON list only when the result carries a non-empty
                // list. Success is code 1 either way.
                if (friendIdList != null && friendIdList.size() > 0) {
                    resultMap.put("friendsId", GsonHolder.getGson().toJson(friendIdList));
                }
                callback.onResult(1, resultMap);
            }
        });
    }

    /**
     * 通知回调：用户操作取消
     *
     * @param applicationContext ApplicationContext
     * @param callback           回调接口
     */
    private void notifyUserCancel(Context applicationContext, SDKCallback callback) {
        // Code -1 marks a cancel, distinct from success (1) and the failure codes passed through
        // notifyResult.
        String cancelMsg = ResourceUtils.getString(applicationContext, "r1_user_cancel");
        Map<String, String> callbackMap = new HashMap<>();
        callbackMap.put("msg", cancelMsg);
        callback.onResult(-1, callbackMap);
    }

    /**
     * 通知回调，根据errorCode和errorMsg设置map，设置回调callback
     *
     * @param errorCode 错误码
     * @param errorMsg  错误说明
     * @param callback  回调
     */
    private void notifyResult(int errorCode, String errorMsg, SDKCallback callback) {
        Map<String, String> callbackMap = new HashMap<>();
        callbackMap.put("msg", errorMsg);
        callback.onResult(errorCode, callbackMap);
    }

    /**
     * Only the first non-null holder, checked in the order pendingShare, activeShare,
     * activeAwardShare, is handled and cleared per call. pendingShare is disposed, while either
     * share object has init called with the context.
     */
    public void release(Context applicationContext) {
        if (pendingShare != null) {
            pendingShare.dispose(applicationContext);
            pendingShare = null;
        } else if (activeShare != null) {
            activeShare.init(applicationContext);
            activeShare = null;
        } else if (activeAwardShare != null) {
            activeAwardShare.init(applicationContext);
            activeAwardShare = null;
        }
    }

    /**
     * Uses the same priority as release. pendingShare is cleared only by release, so after a
     * login, later results keep going to the auth action even if a share was started since.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pendingShare != null) {
            pendingShare.onActivityResult(activity, requestCode, resultCode, data);
        } else if (activeShare != null) {
            activeShare.onActivityResult(activity, requestCode, resultCode, data);
        } else if (activeAwardShare != null) {
            activeAwardShare.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
