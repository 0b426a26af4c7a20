/*
 * Implements the SDK's SocialHandler for Facebook by forwarding each request to its own
 * FacebookManager. It translates the manager's FacebookCallback (onSuccess, onCancel, onFailed)
 * into the caller's ResultCallback2 (onSuccess, onCancel, onFailure). Friend queries return Bundle
 * arrays as given, and invites and gifts return the manager's Bundle. Shares turn the manager's
 * String result into a Bundle under the key postId. Every public action logs its inputs, then does
 * nothing at all when the listener is null, so no callback fires and the manager is not called.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.actions.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.content.ShareContent;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.facebook.FacebookManager;

import java.util.Arrays;

public class FacebookSocialHandler extends SocialHandler {

    private static final String TAG3 = "FacebookSocialHandler";

    /**
     * Created in the constructor and never reassigned, so every action and onActivityResult go
     * through the same manager instance.
     */
    private FacebookManager facebook;

    /**
     * link 分享方式
     */
    public static final int TYPE_LINK = 1;

    /**
     * open graph 分享方式
     */
    public static final int TYPE_OPEN_GRAPH = 2;


    public FacebookSocialHandler() {
        this.facebook = new FacebookManager();
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void getInGameFriends(Context context, PlatformInfo.PlatformConfig config, final ResultCallback2<Bundle[]> listener) {
        LogHelper.i(TAG3, "getInGameFriendsInfo");
        if (this.facebook != null && listener != null) {
            // The Bundle array from the manager is passed through as is, so its contents are
            // whatever the manager reports for in-game friends.
            this.facebook.getInGameFriends(new FacebookManager.FacebookCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] t) {
                    listener.onSuccess(t);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });

        }
    }

    @Override
    public void getInvitableFriends(Context context, PlatformInfo.PlatformConfig config, final ResultCallback2<Bundle[]> listener) {
        LogHelper.i(TAG3, "getInvitableFriendsInfo");
        if (this.facebook != null && listener != null) {
            // Same relay as getInGameFriends, but against the manager's invitable-friends request.
            this.facebook.getInvitableFriends(new FacebookManager.FacebookCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] t) {
                    listener.onSuccess(t);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });

        }
    }

    @Override
    public void shareImage(Activity activity, PlatformInfo.PlatformConfig config, Uri imgUri, final ResultCallback2<Bundle> listener) {
        LogHelper.i(TAG3, "share config = " + StringUtils.stringify(config));
        LogHelper.i(TAG3, "share imgUri = " + imgUri);
        // The image Uri goes to the manager unchecked; a null Uri is only logged before being
        // passed on.
        if (this.facebook != null && listener != null) {
            this.facebook.shareImage(activity, imgUri, new FacebookManager.FacebookCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    listener.onFailure(code, msg);
                }
            });

        }
    }

    @Override
    public void shareContent(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, final ResultCallback2<Bundle> listener) {
        LogHelper.i(TAG3, "share config = " + StringUtils.stringify(config));
        LogHelper.i(TAG3, "share content = " + StringUtils.stringify(content));
        // Content is also required here, since its sourceId and contentUrl are read; a null
        // content returns without any callback.
        if (this.facebook != null && listener != null && content != null) {

            // For example, sourceId 2 goes to shareOpenGraph, while 1, 0 or any other value falls
            // through to shareLink.
            switch (content.sourceId) {
                case TYPE_OPEN_GRAPH:
                    shareOpenGraph(activity, content, listener);
                    break;
                case TYPE_LINK:
                default:
                    shareLink(activity, content, listener);
                    break;
            }
        }
    }

    private void shareOpenGraph(Activity activity, ShareContent content, final ResultCallback2<Bundle> listener) {
        // Only content.contentUrl is passed to the manager; the String result is wrapped as postId
        // so both share paths report the same Bundle shape.
        this.facebook.shareOpenGraph(activity, content.contentUrl, new FacebookManager.FacebookCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Bundle data = new Bundle();
                data.putString("postId", s);
                listener.onSuccess(data);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    private void shareLink(Activity activity, ShareContent content, final ResultCallback2<Bundle> listener) {
        // Mirrors shareOpenGraph apart from calling the manager's shareLink.
        this.facebook.shareLink(activity, content.contentUrl, new FacebookManager.FacebookCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Bundle data = new Bundle();
                data.putString("postId", s);
                listener.onSuccess(data);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    @Override
    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String[] friendsInviteToken, final ResultCallback2<Bundle> listener) {
        LogHelper.i(TAG3, "inviteFriends message = " + message + " title = " + title);
        // Arrays.toString prints the tokens for logging and yields null for a null array, so this
        // log line cannot throw on a missing array.
        LogHelper.i(TAG3, "inviteFriends friendsInviteToken = " + Arrays.toString(friendsInviteToken));
        if (this.facebook != null && listener != null) {
            // The message, title and tokens are handed to the manager without validation.
            this.facebook.inviteFriends(activity, message, title, friendsInviteToken, new FacebookManager.FacebookCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle t) {
                    listener.onSuccess(t);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });

        }
    }

    @Override
    public void sendGift(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String objectId, String[] friendsId, final ResultCallback2<Bundle> listener) {
        LogHelper.i(TAG3, "sendGift message = " + message + " title = " + title + " objectId = " + objectId);
        LogHelper.i(TAG3, "sendGift friendsId = " + Arrays.toString(friendsId));
        if (this.facebook != null && listener != null) {
            // objectId and friendsId pass straight to the manager; its Bundle result reaches the
            // listener untouched.
            this.facebook.sendGift(activity, message, title, objectId, friendsId, new FacebookManager.FacebookCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle t) {
                    listener.onSuccess(t);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });

        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results reach only this handler's own manager; FacebookAuthHandler keeps a separate
        // FacebookManager with its own forwarding.
        if (this.facebook != null) {
            this.facebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isSupported() {
        // Always reports support, independent of configuration or initialization state.
        return true;
    }
}
