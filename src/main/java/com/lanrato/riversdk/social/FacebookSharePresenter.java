/*
 * Wraps Facebook login, sharing, friend lookup and invites, plus one Line share, behind methods
 * that report to a caller's ResultCallback2. Each method turns the SDK callback's four outcomes
 * into that callback. onError and onFailure go through notifyFailure. onCancel goes through
 * notifyCancel, which also reports a failure, with code -1 and a localized message. One AuthAction
 * and one Facebook SocialShareRequest are built in the constructor and reused by every call. The
 * hosting Activity must forward onActivityResult to them, and onDestroy disposes the auth action
 * and logs out the share request. sendInvite runs in two steps: an invite through the share
 * request, then a call to requestUtil.invite with the returned request id and the friend ids
 * joined by commas.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.floatview.model.FriendInfo;
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener;
import com.lanrato.riversdk.listener2.AuthListener;
import com.lanrato.riversdk.sharing.SocialShareRequest;
import com.lanrato.riversdk.social2.FacebookSocialRequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookSharePresenter implements ActivityLifecycleListener {

    /**
     * Log tag for every LogHelper call in this class.
     */
    public static final String TAG = "SocialPresenter";
    /**
     * Built from the constructor Bundle and used only by sendInviteRequest for the second step of
     * an invite.
     */
    private FacebookSocialRequestUtil requestUtil;

    /**
     * Facebook-bound auth action, reused by each login; it gets activity results through
     * onActivityResult and is disposed in onDestroy.
     */
    private AuthAction authAction;
    /**
     * Facebook-bound share request shared by fbShare, fetchFriends, fetchInvitableFriends and
     * sendInvite; lineShare builds its own LINE request instead.
     */
    private SocialShareRequest shareRequest;

    /**
     * The params Bundle reaches only requestUtil; authAction and shareRequest are fixed to the
     * FACEBOOK platform.
     */
    public FacebookSharePresenter(Bundle params) {
        requestUtil = new FacebookSocialRequestUtil(params);
        authAction = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);

        shareRequest = new SocialShareRequest().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * Starts a login at once and reports its result to callback; PlatformInfo.enableLine runs as
     * soon as login returns, without waiting for that callback.
     */
    public void init(final Activity context, final ResultCallback2<Bundle> callback) {
        login(context, callback);

        PlatformInfo.enableLine();
    }

    /**
     * 显示问题对话框
     *
     * @param context 上下文
     * @param title   标题
     * @param content 内容
     */
    public void openFaq(Activity context, String title, String content) {
        // Logs before validating, so calls rejected below still show up in the log.
        LogHelper.i(TAG, "openFaq title = " + title + " content = " + content);
        // Returns with no dialog and no signal when the Activity is not alive or title or content
        // fails StringUtils.isNotEmpty.
        if (!ActivityUtils.isActivityAlive(context) || !StringUtils.isNotEmpty(title) || !StringUtils.isNotEmpty(content)) {
            return;
        }
        QuestionDialog dialog = new QuestionDialog(context, title, content);
        dialog.show();
    }

    /**
     * 分享到Facebook
     *
     * @param context   上下文
     * @param shareInfo 分享内容
     * @param callback  分享回调
     */
    public void fbShare(final Activity context, com.lanrato.riversdk.floatview.model.ShareContent shareInfo,
                        final ResultCallback2<String> callback) {
        // A null shareInfo is logged as the text "null" instead of calling toString on it.
        LogHelper.i(TAG, "fbShare content = " + (shareInfo == null ? "null" : shareInfo.toString()));
        // Silent return: the callback is never invoked, so a caller waiting on it gets no result.
        if (!ActivityUtils.isActivityAlive(context) || shareInfo == null) {
            return;
        }

        // Captured before the async call so the cancel branch can look up its message string
        // through notifyCancel.
        final Context appContext = context.getApplicationContext();
        // Copies the float-view share model into the sharing-layer model: thumb becomes imageUrl
        // and link becomes contentUrl; title and description carry over as they are.
        ShareContent shareContent = new ShareContent();
        shareContent.title = shareInfo.getTitle();
        shareContent.description = shareInfo.getDescription();
        shareContent.imageUrl = shareInfo.getThumb();
        shareContent.contentUrl = shareInfo.getLink();

        // This callback is the actions-package ResultCallback2, a different type from the caller's
        // core-package callback, so each of its outcomes is mapped by hand.
        shareRequest.shareContent(context, shareContent, new com.lanrato.riversdk.actions.ResultCallback2<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                // Extras are dropped; only code and message reach the caller.
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    // Success always reports code 1 and the postId from the result, or "" when the
                    // Bundle has no postId.
                    callback.onSuccess(1, data.getString("postId", ""));
                }
            }

            @Override
            public void onCancel() {
                // Cancel reaches the caller as onFailure(-1, message), not as a separate cancel
                // signal.
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int code, String reason) {
                notifyFailure(code, reason, callback);
            }
        });
    }

    /**
     * 分享到Line
     *
     * @param context   上下文
     * @param shareInfo 分享内容
     * @param callback  分享回调
     */
    public void lineShare(final Activity context, com.lanrato.riversdk.floatview.model.ShareContent shareInfo,
                          final ResultCallback2<Boolean> callback) {
        // Same logging and guard as fbShare: a dead Activity or a null shareInfo returns without
        // calling back.
        LogHelper.i(TAG, "lineShare content = " + (shareInfo == null ? "null" : shareInfo.toString()));
        if (!ActivityUtils.isActivityAlive(context) || shareInfo == null) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.title = shareInfo.getTitle();
        shareContent.description = shareInfo.getDescription();
        shareContent.imageUrl = shareInfo.getThumb();
        shareContent.contentUrl = shareInfo.getLink();

        // A fresh request bound to LINE for this call only, separate from the Facebook
        // shareRequest field.
        new SocialShareRequest().setPlatform(PlatformInfo.Platform.LINE).shareContent(context, shareContent,
                                                                                     new com.lanrato.riversdk.actions.ResultCallback2<Bundle>() {
                                                                                         @Override
                                                                                         public void onError(int code, String msg,
                                                                                                             Map<String, Object> extras) {
                                                                                             // Routes onError through this callback's own
                                                                                             // onFailure, so errors and failures end in the same
                                                                                             // notifyFailure.
                                                                                             onFailure(code, msg);
                                                                                         }

                                                                                         @Override
                                                                                         public void onSuccess(Bundle result) {
                                                                                             if (callback != null) {
                                                                                                 // Success reports code 1 and true; the result Bundle
                                                                                                 // is ignored.
                                                                                                 callback.onSuccess(1, true);
                                                                                             }
                                                                                         }

                                                                                         @Override
                                                                                         public void onCancel() {
                                                                                             notifyCancel(appContext, callback);
                                                                                         }

                                                                                         @Override
                                                                                         public void onFailure(int code, String reason) {
                                                                                             notifyFailure(code, reason, callback);
                                                                                         }
                                                                                     });
    }

    /**
     * 内部通知失败
     */
    private void notifyFailure(int code, String msg, ResultCallback2<?> callback) {
        // With a null callback the outcome is dropped.
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    /**
     * 内部通知取消
     */
    private void notifyCancel(Context context, ResultCallback2<?> callback) {
        // Cancellation is reported as a failure with code -1 and the text of the string resource
        // i1_sdk_fb_social_cancel, looked up through the given context.
        if (callback != null) {
            callback.onFailure(-1, ResourceUtils.getString(
                    context, "i1_sdk_fb_social_cancel"));
        }
    }

    // ---------------------登录相关接口---------------------
    public void login(final Activity context, final ResultCallback2<Bundle> callback) {
        // Application context for the cancel message, captured before the async listener can fire.
        final Context appContext = context.getApplicationContext();
        // This first authorize, with argument 1, runs before setAuthListener below, so this
        // method's listener is not yet attached to it.
        authAction.authorize(context, 1);
        // setAuthListener returns the action, so the chained authorize(context, 2) runs with this
        // listener in place.
        authAction.setAuthListener(new AuthListener<Bundle>() {
            @Override
            public void onFailure(int code, String reason) {
                notifyFailure(code, reason, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map extras) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    // Success passes the auth Bundle through unchanged, with code 1.
                    callback.onSuccess(1, data);
                }
            }
        }).authorize(context, 2);
    }

    /**
     * Maps each returned Bundle to a FriendInfo carrying inviteToken, name and picture.
     */
    public void fetchFriends(final Activity context, final ResultCallback2<List<FriendInfo>> callback) {
        final Context appContext = context.getApplicationContext();
        // Passes the application context here, while the share and invite calls pass the Activity.
        shareRequest.fetchFriends(context.getApplicationContext(), new com.lanrato.riversdk.actions.ResultCallback2<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] data) {
                // A null or empty array calls nothing, so the caller gets no callback at all when
                // there are no friends.
                if (data != null && data.length > 0) {
                    List<FriendInfo> friends = new ArrayList<FriendInfo>();
                    for (Bundle bundle : data) {
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.setToken(bundle.getString("inviteToken"));
                        friendInfo.setName(bundle.getString("name"));
                        friendInfo.setPicture(bundle.getString("picture"));
                        friends.add(friendInfo);
                    }
                    // Called without a null check, unlike the notify helpers, so callback must be
                    // non-null for a result with friends.
                    callback.onSuccess(1, friends);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int code, String reason) {
                notifyFailure(code, reason, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                notifyFailure(code, msg, callback);
            }
        });
    }

    /**
     * Same shape as fetchFriends, but each FriendInfo gets fbId from the "fbid" key instead of an
     * invite token.
     */
    public void fetchInvitableFriends(final Activity context, final ResultCallback2<List<FriendInfo>> callback) {
        final Context appContext = context.getApplicationContext();
        shareRequest.fetchInvitableFriends(appContext, new com.lanrato.riversdk.actions.ResultCallback2<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] data) {
                // As in fetchFriends, a null or empty array produces no callback, and a non-empty
                // one needs a non-null callback.
                if (data != null && data.length > 0) {
                    List<FriendInfo> friends = new ArrayList<FriendInfo>();
                    for (Bundle bundle : data) {
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.setFbId(bundle.getString("fbid"));
                        friendInfo.setName(bundle.getString("name"));
                        friendInfo.setPicture(bundle.getString("picture"));
                        friends.add(friendInfo);
                    }
                    callback.onSuccess(1, friends);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int code, String reason) {
                notifyFailure(code, reason, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                notifyFailure(code, msg, callback);
            }
        });
    }

    /**
     * Opens the invite through shareRequest, then on success hands the returned request id and
     * friend ids to sendInviteRequest. The caller's callback then gets the result of
     * requestUtil.invite.
     */
    public void sendInvite(final Activity context, String inviteTitle, String inviteMsg,
                           List<String> inviteFriendsToken, final Bundle paramsBundle,
                           final ResultCallback2<JSONObject> callback) {

        final Context appContext = context.getApplicationContext();
        // The message is passed before the title here; inviteFriendsToken must be non-null, since
        // toArray is called on it directly.
        shareRequest.inviteFriends(context, inviteMsg, inviteTitle,
                                   inviteFriendsToken.toArray(new String[0]), new com.lanrato.riversdk.actions.ResultCallback2<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        // Reads the "request" id and the "friendsId" list from the invite result;
                        // both go to the second step.
                        String requestId = result.getString("request");
                        ArrayList<String> friendsId = result.getStringArrayList("friendsId");
                        sendInviteRequest(context, requestId, friendsId, paramsBundle, callback);
                    }

                    @Override
                    public void onCancel() {
                        notifyCancel(appContext, callback);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        notifyFailure(code, reason, callback);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extras) {
                        notifyFailure(code, msg, callback);
                    }
                });
    }

    /**
     * Joins the friend ids with commas and sends them with the request id. For example, ["a","b"]
     * builds "a,b," and the last character is cut to give "a,b". friendsId must be non-null and
     * non-empty: an empty list gives substring(0, -1), which throws
     * StringIndexOutOfBoundsException.
     */
    private void sendInviteRequest(Activity context, String requestId,
                                   List<String> friendsId, Bundle paramsBundle,
                                   ResultCallback2<JSONObject> callback) {
        // 拼接好友id
        StringBuilder friendsIdSb = new StringBuilder();
        for (String friend : friendsId) {
            friendsIdSb.append(friend).append(",");
        }
        String tempFriendsId = friendsIdSb.substring(0, friendsIdSb.length() - 1);
        requestUtil.invite(context, requestId, tempFriendsId, paramsBundle, callback);
    }

    /**
     * Finishes the Activity only when it is non-null and not already finishing.
     */
    public void closeActivity(Activity context) {
        if (context != null && !context.isFinishing()) {
            context.finish();
        }
    }

    /**
     * The hosting Activity must forward results here so both the auth action and the Facebook
     * share request receive them.
     */
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (authAction != null) {
            authAction.onActivityResult(context, requestCode, resultCode, data);
        }
        if (shareRequest != null) {
            shareRequest.handleActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * onCreate, onStart, onStop, onPause, onResume and onRestart do nothing; only onActivityResult
     * and onDestroy have behavior.
     */
    @Override
    public void onCreate(Activity context) {
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    /**
     * Releases both shared objects with the application context. After this the presenter's
     * authAction and shareRequest are disposed and logged out, but the fields still point to them.
     */
    @Override
    public void onDestroy(Activity context) {
        if (authAction != null) {
            authAction.dispose(context.getApplicationContext());
        }
        if (shareRequest != null) {
            shareRequest.logout(context.getApplicationContext());
        }
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onRestart(Activity context) {
    }
}
