/*
 * Exposes the SDK's public entry points through one lazily created singleton that forwards each
 * BaseApi method it implements to an implementation object chosen by a platform code. The first
 * getInstance call resolves the platform and passes it to SdkRegistry.createApi. The default
 * overload reads the PTCODE string resource; the deprecated overload takes the code from the
 * caller. The result is kept in a static field. Every other method checks that field and, when it
 * is set, calls the same method with the same arguments on it. When it is not set, the call does
 * nothing and sqSDKhasLogin reports false.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.factory.SdkRegistry;
import com.lanrato.riversdk.api.BaseApi;

import java.util.List;

/**
 * Implementing BaseApi itself keeps this facade's signatures identical to the implementation's, so
 * each method can pass its arguments straight through without conversion.
 */
public class RiverSDKApi implements BaseApi {
    /**
     * Declared volatile so the double-checked locking in the getInstance overloads cannot publish
     * a reference to a partly constructed object to another thread.
     */
    private static volatile RiverSDKApi instance;
    /**
     * Assigned only by the constructor, which the getInstance overloads run at most once under the
     * class lock. Any code holding an instance therefore sees the value already set. The null
     * checks below only change behaviour when createApi returned null, in which case every
     * forwarded call is silently skipped.
     */
    private static BaseApi mBaseApiImpl;

    /**
     * Private so that construction, and with it the single call to SdkRegistry.createApi, happens
     * only inside the synchronized blocks of the getInstance overloads.
     */
    private RiverSDKApi(String platform) {
        mBaseApiImpl = SdkRegistry.createApi(platform);
    }

    /**
     * The outer null check avoids taking the lock once the singleton exists. The inner check stops
     * two threads that both saw null from each constructing an instance and replacing
     * mBaseApiImpl. The platform lookup runs only on the call that actually creates the instance.
     */
    public static RiverSDKApi getInstance() {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi(getPlatform());
                }
            }
        }

        return instance;
    }

    /**
     * The platform argument matters only if no instance exists yet. For example, getInstance("a")
     * followed by getInstance("b") returns the instance built for "a" both times, and the same
     * holds after the no-argument overload has run first.
     */
    @Deprecated
    public static RiverSDKApi getInstance(String platform) {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi(platform);
                }
            }
        }

        return instance;
    }

    // 获取 PTCODE
    private static String getPlatform() {
        // Runs only during first construction, so the platform chosen here is fixed for as long as
        // the singleton lives.
        return ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "PTCODE");
    }

    /**
     * Same guard-and-forward pattern as every method below: the arguments, including requestCode,
     * resultCode and the possibly null Intent, are passed on unchanged.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The lifecycle forwards from onCreate through onStop only reach the implementation if the
     * host calls them from its own Activity callbacks.
     */
    @Override
        public void onCreate(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onCreate(activity);
        }
    }

    @Override
        public void onDestroy(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onDestroy(activity);
        }
    }

    @Override
        public void onNewIntent(Activity activity, Intent intent) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onNewIntent(activity, intent);
        }
    }

    @Override
        public void onPause(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onPause(activity);
        }
    }

    @Override
        public void onRestart(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onRestart(activity);
        }
    }

    @Override
        public void onResume(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onResume(activity);
        }
    }

    @Override
        public void onStart(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onStart(activity);
        }
    }

    @Override
        public void onStop(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onStop(activity);
        }
    }

    /**
     * The orientation int is not validated here; whatever the caller passes reaches the
     * implementation unchanged.
     */
    @Override
        public void setScreenOrientation(int orientation) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.setScreenOrientation(orientation);
        }
    }

    /**
     * When no implementation exists, the callback is never invoked, so a caller waiting on it gets
     * no result of any kind.
     */
    @Override
        public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKAutoLogin(activity, callback);
        }
    }

    @Override
        public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKBindPlatform(activity, userType, callback);
        }
    }

    @Override
        public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKExitGame(activity, callback);
        }
    }

    /**
     * Only method here that returns a value. It yields false both when no implementation exists
     * and when the implementation reports no login.
     */
    @Override
    public boolean sqSDKhasLogin() {
        if (mBaseApiImpl != null) {
            return mBaseApiImpl.sqSDKhasLogin();
        }

        return false;
    }

    @Override
        public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKFBInGameFriendInfo(activity, callback);
        }
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKGetButtonList(activity, callback);
        }
    }

    /**
     * The Intent is passed as given; this layer does not read its data Uri or extras.
     */
    @Override
        public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKGetDeepLinkData(activity, intent, callback);
        }
    }

    @Override
        public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKGetFirebaseToken(activity, callback);
        }
    }

    /**
     * Bundle-based purchase entry point and the only non-deprecated overload. The deprecated ones
     * below pass the same kind of order data as separate string arguments.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle purchaseParams, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInAppPurchase(activity, purchaseParams, callback);
        }
    }

    /**
     * This 9-argument form has no purchaseType; the two overloads below add an int purchaseType,
     * and one of them also adds cpProductId. Java tells them apart by argument count and the int
     * position.
     */
    @Deprecated
    @Override
        public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
        }
    }

    @Deprecated
    @Override
        public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType, callback);
        }
    }

    /**
     * Shares the 10-argument count with no other overload here, so a call with ten arguments
     * ending in an int and a callback binds to this form and not to the one with cpProductId.
     */
    @Deprecated
    @Override
        public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType, callback);
        }
    }

    /**
     * Both init overloads forward directly; this one gives the implementation no callback to
     * report the result through.
     */
    @Override
        public void sqSDKInit(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInit(activity);
        }
    }

    @Override
        public void sqSDKInit(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInit(activity, callback);
        }
    }

    @Override
        public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKInviteFBFriends(activity, title, message, callback);
        }
    }

    /**
     * Takes a Context rather than an Activity, so logout can be forwarded from outside an
     * Activity.
     */
    @Override
        public void sqSDKLogout(Context context, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKLogout(context, callback);
        }
    }

    @Override
        public void sqSDKOpenGameHelper(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKOpenGameHelper(activity);
        }
    }

    /**
     * The url string is not checked or encoded here; the implementation receives it verbatim.
     */
    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKOpenLink(activity, url, callback);
        }
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKOpenWebFloatView(activity, serverId, roleId, roleName);
        }
    }

    @Override
        public void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPlatformLogin(activity, userType, callback);
        }
    }

    @Override
        public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentFAQView(activity, callback);
        }
    }

    @Override
        public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentFacebookSocialCenter(activity, serverId, roleId, roleName);
        }
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentLocalFAQView(activity, callback);
        }
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentLoginView(activity, callback);
        }
    }

    @Override
        public void sqSDKPresentNaverSDKMainView(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentNaverSDKMainView(activity);
        }
    }

    /**
     * Like logout, the notice view is forwarded with a plain Context.
     */
    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentNoticeView(context, callback);
        }
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentOnlineChatView(activity);
        }
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentUserBindCenter(activity, callback);
        }
    }

    @Override
        public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKPresentUserCenterView(activity, callback);
        }
    }

    @Override
        public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
        }
    }

    /**
     * The double value and currency string pass through without rounding or format checks.
     */
    @Override
        public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportFacebookEvent(context, eventName, value, currency);
        }
    }

    @Override
        public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportGoogleEvent(context, label, value);
        }
    }

    /**
     * Oldest of three server-report overloads. It and the four-argument one below are deprecated
     * in favour of the Bundle form.
     */
    @Deprecated
    @Override
        public void sqSDKReportServerCode(Activity activity, String serverCode) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportServerCode(activity, serverCode);
        }
    }

    @Deprecated
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportServerCode(activity, serverCode, roleId, roleName);
        }
    }

    /**
     * Bundle form of the server report; the keys it must contain are defined by the
     * implementation, not here.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle reportServerParams) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKReportServerCode(activity, reportServerParams);
        }
    }

    /**
     * Deprecated form without the int type argument taken by the overload below.
     */
    @Deprecated
    @Override
        public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, skuList, callback);
        }
    }

    /**
     * The type int and the sku list go to the implementation as given; an empty or null list is
     * not checked here.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, type, skuList, callback);
        }
    }

    /**
     * Registers a callback without an Activity. Because it only forwards, the callback is lost if
     * no implementation exists.
     */
    @Override
        public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetAccountBindCallback(callback);
        }
    }

    @Override
        public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetAdChannelDataCallback(activity, callback);
        }
    }

    /**
     * The version string is forwarded without parsing or null checks.
     */
    @Override
    public void sqSDKSetGameVersion(String version) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetGameVersion(version);
        }
    }

    /**
     * The iso int goes through untouched; its meaning is decided by the implementation.
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetLocalLanguage(activity, iso);
        }
    }

    /**
     * Like the account-bind setter, this only forwards the callback and keeps no copy in this
     * class.
     */
    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKSetSwitchAccountCallback(callback);
        }
    }

    /**
     * The two share overloads differ in both parameter types and order (the second puts imgUri
     * before the role strings), so overload resolution depends on argument types.
     */
    @Override
        public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String shareUrl, Uri imgUri, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, title, shareUrl, imgUri, callback);
        }
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri, String serverId, String roleId, String roleName, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, awardId, imgUri, serverId, roleId, roleName, callback);
        }
    }

    /**
     * Takes neither Activity nor callback, so the caller gets no result from this layer either
     * way.
     */
    @Override
        public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKTrackGameEvent(eventType, eventName, eventValue);
        }
    }

    /**
     * Mirrors sqSDKBindPlatform: same argument shape, forwarded to the matching unbind method of
     * the implementation.
     */
    @Override
        public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.sqSDKUnbindPlatform(activity, userType, callback);
        }
    }

}
