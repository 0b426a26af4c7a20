/*
 * Stand-in for the SDK's wrapper around the Facebook SDK (the Facebook SDK and its service cannot
 * be had here). Login signs in this device's one local user (a stable user id kept in the app's
 * preferences and a fresh access token, "<user id>.<random>", each time). The social graph is the
 * two friend lists below, empty until something adds to them. Shares are kept as posts and answer
 * with their post id; invites and gifts answer with a request id and the friends they went to (an
 * invite that names no one goes, as the request dialog would offer, to every invitable friend).
 */
package com.lanrato.riversdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookManager {

    public interface FacebookCallback<T> {
        void onSuccess(T result);

        void onCancel();

        void onFailed(int code, String msg);
    }

    /** Friends who can be invited: Bundles with "inviteToken", "name", "picture". */
    public static final List<Bundle> invitableFriends = new CopyOnWriteArrayList<>();
    /** Friends who play the game: Bundles with "fbid", "name", "picture". */
    public static final List<Bundle> inGameFriends = new CopyOnWriteArrayList<>();
    /** What was shared, in order: the link or the image's Uri. */
    public static final List<String> posts = new CopyOnWriteArrayList<>();

    private Context context;
    private String accessToken;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void login(Activity activity, boolean getUserInfo, int behavior, FacebookCallback<Bundle> callback) {
        if (context == null) {
            init(activity);
        }
        SharedPreferences prefs = context.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
            prefs.edit().putString("userId", userId).apply();
        }
        accessToken = userId + "." + UUID.randomUUID().toString().replace("-", "");
        Bundle data = new Bundle();
        data.putString("userId", userId);
        data.putString("accessToken", accessToken);
        if (getUserInfo) {
            data.putString("fbid", userId);
            data.putString("name", "Player " + userId.substring(0, Math.min(4, userId.length())));
            data.putString("picture", "");
        }
        callback.onSuccess(data);
    }

    public void logout() {
        accessToken = null;
    }

    public void getInGameFriends(FacebookCallback<Bundle[]> callback) {
        callback.onSuccess(inGameFriends.toArray(new Bundle[0]));
    }

    public void getInvitableFriends(FacebookCallback<Bundle[]> callback) {
        callback.onSuccess(invitableFriends.toArray(new Bundle[0]));
    }

    private String post(String what) {
        posts.add(what);
        return "post_" + posts.size();
    }

    public void shareImage(Activity activity, Uri imageUri, FacebookCallback<Bundle> callback) {
        Bundle result = new Bundle();
        result.putString("postId", post(String.valueOf(imageUri)));
        callback.onSuccess(result);
    }

    public void shareOpenGraph(Activity activity, String url, FacebookCallback<String> callback) {
        callback.onSuccess(post(url));
    }

    public void shareLink(Activity activity, String url, FacebookCallback<String> callback) {
        callback.onSuccess(post(url));
    }

    private static Bundle request(String[] to) {
        Bundle result = new Bundle();
        result.putString("request", "req_" + UUID.randomUUID().toString().substring(0, 8));
        result.putStringArrayList("friendsId", new ArrayList<>(Arrays.asList(to == null ? new String[0] : to)));
        return result;
    }

    public void inviteFriends(Activity activity, String message, String title, String[] friendsInviteToken, FacebookCallback<Bundle> callback) {
        if (friendsInviteToken == null || friendsInviteToken.length == 0) {
            List<String> all = new ArrayList<>();
            for (Bundle friend : invitableFriends) {
                all.add(friend.getString("inviteToken"));
            }
            friendsInviteToken = all.toArray(new String[0]);
        }
        callback.onSuccess(request(friendsInviteToken));
    }

    public void sendGift(Activity activity, String message, String title, String objectId, String[] friendsId, FacebookCallback<Bundle> callback) {
        callback.onSuccess(request(friendsId));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
