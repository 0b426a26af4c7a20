/*
 * Stand-in for the SDK's wrapper around the Facebook SDK (the Facebook SDK and its sign-in
 * service cannot be had here). Login signs in this device's one local test user (a stable user id
 * kept in the app's preferences and a fresh access token, "<user id>.<random>", each time); the social graph is empty,
 * and shares, invites and gifts are answered as cancelled by the user.
 */
package com.lanrato.riversdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

public class FacebookManager {

    public interface FacebookCallback<T> {
        void onSuccess(T result);

        void onCancel();

        void onFailed(int code, String msg);
    }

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
        callback.onSuccess(data);
    }

    public void logout() {
        accessToken = null;
    }

    public void getInGameFriends(FacebookCallback<Bundle[]> callback) {
        callback.onSuccess(new Bundle[0]);
    }

    public void getInvitableFriends(FacebookCallback<Bundle[]> callback) {
        callback.onSuccess(new Bundle[0]);
    }

    public void shareImage(Activity activity, Uri imageUri, FacebookCallback<Bundle> callback) {
        callback.onCancel();
    }

    public void shareOpenGraph(Activity activity, String url, FacebookCallback<String> callback) {
        callback.onCancel();
    }

    public void shareLink(Activity activity, String url, FacebookCallback<String> callback) {
        callback.onCancel();
    }

    public void inviteFriends(Activity activity, String message, String title, String[] friendsInviteToken, FacebookCallback<Bundle> callback) {
        callback.onCancel();
    }

    public void sendGift(Activity activity, String message, String title, String objectId, String[] friendsId, FacebookCallback<Bundle> callback) {
        callback.onCancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
