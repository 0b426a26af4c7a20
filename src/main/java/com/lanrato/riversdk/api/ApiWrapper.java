/*
 * Every BaseApi call goes to the delegate. Some calls first record a call event with
 * RiverDataMonitor and swap the game's callback for one that records the outcome. Login, bind,
 * purchase, share, invite and server-code calls are tracked this way; lifecycle, query and setup
 * calls go through unchanged. View-opening calls, both share calls and the four-argument and
 * Bundle server-code calls hand the delegate call to TaskExecutor.post, but their tracking runs at
 * once on the caller's thread. The delegate set in the constructor is the only state, so behaviour
 * depends on which implementation is passed in.
 */
package com.lanrato.riversdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.callback.ActivityBoundCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.launch.DebugFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decorator over the real implementation. It adds RiverDataMonitor tracking and, in debug mode,
 * callbacks bound to the Activity. Many UI calls are posted to the main thread; all other calls pass
 * straight through. The Bundle-based purchase and server-code calls cast the delegate to
 * BaseRiverSdkApi, so the delegate must be one.
 */
public class ApiWrapper implements BaseApi {

    /**
     * Set once in the constructor and not checked for null; a null delegate fails with
     * NullPointerException on the first forwarded call.
     */
    private final BaseApi delegate;

    public ApiWrapper(BaseApi delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Activity act) {
        delegate.onCreate(act);
    }

    @Override
    public void onResume(Activity act) {
        delegate.onResume(act);
    }

    @Override
    public void onRestart(Activity act) {
        delegate.onRestart(act);
    }

    @Override
    public void onStart(Activity act) {
        delegate.onStart(act);
    }

    @Override
    public void onPause(Activity act) {
        delegate.onPause(act);
    }

    @Override
    public void onStop(Activity act) {
        delegate.onStop(act);
    }

    @Override
    public void onDestroy(Activity act) {
        delegate.onDestroy(act);
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        delegate.onNewIntent(act, intent);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(act, requestCode, resultCode, data);
    }
    /**
     * SDK初始化
     */
    @Override
    public void sqSDKInit(Activity act) {
        // The debug tip comes before the delegate's own init, on both sqSDKInit overloads;
        // DebugFlags decides whether anything appears.
        DebugFlags.showDebugTip(act);
        delegate.sqSDKInit(act);
    }

    @Override
    public void sqSDKInit(Activity act, SDKCallback callback) {
        DebugFlags.showDebugTip(act);
        delegate.sqSDKInit(act, callback);
    }

    //调试模式下将回调与Activity绑定
    public SDKCallback wrapCallback(final Activity act, final SDKCallback callback) {
        // The debug check is made when the wrapper is built, not when the result arrives. Outside
        // debug mode the same callback object is returned, so callers see no wrapping. The login
        // and bind wrappers below both pass through here.
        if(DebugFlags.isDebug()) {
            return new ActivityBoundCallback(callback, act);
        }else{
            return callback;
        }
    }

    /**
     * 设置语言环境
     *
     * @param iso 语言编号
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity act, int iso){
        delegate.sqSDKSetLocalLanguage(act, iso);
    }
    /**
     * 设置屏幕旋转方向
     *
     * @param orientation
     */
    @Override
    public void setScreenOrientation(int orientation){
        delegate.setScreenOrientation(orientation);
    }

    /**
     * 设置广告渠道数据回调
     *
     * @param sdkcallback
     */

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity act, final SDKCallback sdkcallback) {
        delegate.sqSDKSetAdChannelDataCallback(act, sdkcallback);
    }

    @Override
    public void sqSDKAutoLogin(Activity act, final SDKCallback callback) {
        // The call event is tracked before the delegate starts, so it is recorded even if login
        // never calls back. The same tag is passed to wrapLoginCallback and becomes the "type"
        // field of the result event.
        RiverDataMonitor.getInstance().trackCallLogin("auto_login");
        delegate.sqSDKAutoLogin(act,wrapLoginCallback(act, "auto_login",callback));
    }

    @Override
    public void sqSDKPresentLoginView(Activity act, final SDKCallback callback) {
        RiverDataMonitor.getInstance().trackCallLogin("login_view");
        delegate.sqSDKPresentLoginView(act, wrapLoginCallback(act, "login_view",callback));
    }



    //调起其他类型登陆 guest，facebook
    @Override
    public void sqSDKPlatformLogin(Activity act, UserType userType, final SDKCallback callback) {
        String loginType;
        // Maps the platform to a tracking tag; for example, FACEBOOK_TYPE yields "facebook" for
        // both trackCallLogin and the result event. Any other UserType falls to default with an
        // empty tag, and the delegate is still called. A null userType throws NullPointerException
        // at the switch before anything is tracked.
        switch (userType) {
            case ANYNOMOUS_TYPE: // 游客登录
                loginType = "guest";
                break;
            case FACEBOOK_TYPE: //Facebook 登录
                loginType = "facebook";
                break;
            case NAVER_TYPE: // Naver 登录
                loginType = "naver";
                break;
            case LINE_TYPE: // Line 登录
                loginType = "line";
                break;
            case TWITTER_TYPE: // Twitter 登录
                loginType = "twitter";
                break;
            case GOOGLE_TYPE: //Google 登录
                loginType = "google";
                break;
            case HUAWEI_TYPE: //Huawei 登录
                loginType = "huawei";
                break;
            default:
                loginType = "";
                break;
        }
        RiverDataMonitor.getInstance().trackCallLogin(loginType);
        // Because one loginType value is used for both the call event and the result event, the
        // two events always carry the same tag.
        SDKCallback wrapCallback = wrapLoginCallback(act, loginType,callback);
        delegate.sqSDKPlatformLogin(act, userType, wrapCallback);
    }

    /**
     * Builds the result hook shared by the auto, view and platform login paths. On code 1 a
     * login-success event with an empty map is tracked first. Then, for any code, a callback event
     * is tracked, and the game's callback runs only after both. data must be non-null, since its
     * entries are read before the game's callback.
     */
    private SDKCallback wrapLoginCallback(final Activity act,final String loginType, final SDKCallback callback){
        return wrapCallback(act, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                //登录成功时上报
                if(code == 1){
                    HashMap<String, Object> extIntentResultData = new HashMap<String, Object>();
                    RiverDataMonitor.getInstance().trackLoginSuccess(extIntentResultData);
                }

                Map<String, Object> extIntentCallbackData = new HashMap<String, Object>();
                extIntentCallbackData.put("type", loginType);
                // For example, a guest login that returns code 0 with msg "x" tracks type "guest",
                // statusCode 0 and msg "x", plus data's userType, and no success event.
                extIntentCallbackData.put("userType", data.get("userType"));
                //登录成功与否标记字段
                extIntentCallbackData.put("statusCode", code);
                extIntentCallbackData.put("msg", data.get("msg"));
                RiverDataMonitor.getInstance().trackLoginCallback(extIntentCallbackData);

                // The game receives the code and data unchanged, after both tracking calls.
                callback.onResult(code, data);
            }
        });
    }

    @Override
    public void sqSDKBindPlatform(Activity act, UserType userType, final SDKCallback callback) {
        // CallLoginType.get is called twice with the same userType. Its result is the tag of both
        // the tracked bind call and the bind result event.
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));
        delegate.sqSDKBindPlatform(act, userType, wrapBindCallback(act, CallLoginType.get(userType),callback));
    }

    /**
     * Builds a result event of the same shape as the login one but sends it to trackBindCallback,
     * with no separate success event for any code. The game's callback runs last, and in debug
     * mode the hook is bound to the Activity through wrapCallback.
     */
    private SDKCallback wrapBindCallback(final Activity act,final String loginType, final SDKCallback callback){
        return wrapCallback(act, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                Map<String, Object> extIntentCallbackData = new HashMap<String, Object>();
                extIntentCallbackData.put("type", loginType);
                extIntentCallbackData.put("userType", data.get("userType"));
                //登录成功与否标记字段
                extIntentCallbackData.put("statusCode", code);
                extIntentCallbackData.put("msg", data.get("msg"));
                RiverDataMonitor.getInstance().trackBindCallback(extIntentCallbackData);
                callback.onResult(code, data);
            }
        });
    }

    @Override
    public void sqSDKUnbindPlatform(Activity act, UserType userType, SDKCallback callback) {
        // Unbind is forwarded without tracking or callback wrapping, unlike bind.
        delegate.sqSDKUnbindPlatform(act, userType, callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        return delegate.sqSDKhasLogin();
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        delegate.sqSDKSetAccountBindCallback(callback);
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        delegate.sqSDKLogout(context, callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        delegate.sqSDKSetSwitchAccountCallback(callback);
    }

    @Override
    public void sqSDKPresentUserCenterView(final Activity act, final ShowViewCallback callback) {
        // The delegate call is posted to the main thread and may run after this method has
        // returned. The other view-opening calls below are handled the same way.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserCenterView(act,callback);
            }
        });
    }

    @Override
    public void sqSDKPresentUserBindCenter(final Activity act, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserBindCenter(act,callback);
            }
        });
    }

    @Override
    public void sqSDKPresentNoticeView(final Context context, final ShowViewCallback callback){
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNoticeView(context,callback);
            }
        });
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(final Activity act) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNaverSDKMainView(act);
            }
        });
    }

    @Override
    public void sqSDKGetButtonList(final Activity act, final SDKCallback callback) {
        // Button list and Facebook friend info go straight to the delegate on the caller's thread,
        // with no tracking.
        delegate.sqSDKGetButtonList(act, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(final Activity act, final String title, final String message, final SDKCallback callback) {
        // The invite attempt is tracked with "0" before the request. wrapInviteCallback adds a "1"
        // event only when the result code is 1.
        RiverDataMonitor.getInstance().trackInvite(SocialType.FACEBOOK_TYPE, "0");
        delegate.sqSDKInviteFBFriends(act, title, message, wrapInviteCallback(SocialType.FACEBOOK_TYPE, callback));
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity act, final SDKCallback callback) {
        delegate.sqSDKFBInGameFriendInfo(act, callback);
    }

    /**
     * 社交平台分享
     * @param socialType
     * @param title
     * @param shareUrl
     * @param imgUri
     */
    @Override
    public void sqSDKShareToSocialAPP(final Activity act, final SocialType socialType,
                                      final String title, final String shareUrl, final Uri imgUri,
                                      final SDKCallback callback) {
        // Tracking runs now on the caller's thread; wrapping the callback and calling the delegate
        // happen inside the posted task. Both share overloads tag the attempt "0", and
        // wrapShareCallback adds "1" on code 1.
        RiverDataMonitor.getInstance().trackShare(socialType, "0");
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(act, socialType, title, shareUrl, imgUri,
                        wrapShareCallback(socialType, callback));
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity act, final SocialType socialType,
                                      final String awardId, final Uri imgUri, final String serverId,
                                      final String roleId, final String roleName, final SDKCallback callback) {
        RiverDataMonitor.getInstance().trackShare(socialType, "0");
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(act, socialType, awardId, imgUri, serverId, roleId, roleName,
                        wrapShareCallback(socialType, callback));
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, skuList, callback);

    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, type, skuList, callback);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(final Activity act, String roleId, String roleName, String roleLevel, String serVerId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        // This PurchaseInfo is built only for the call event; the delegate gets the raw arguments
        // and builds its own.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serVerId,
                productId, cpOrderId, remark);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        delegate.sqSDKInAppPurchase(act, roleId, roleName, roleLevel, serVerId, productId, cpOrderId, remark,
                callback);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(final Activity act, String roleId, String roleName, String roleLevel, String serVerId,
                                   String productId, String cpOrderId, String remark, int pruchaseType, SDKCallback callback) {
        // The PurchaseInfo built here is also captured by wrapPurchaseCallback. The success event
        // therefore reports the arguments as given to the wrapper, not what the delegate derives
        // from them.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serVerId,
                productId, cpOrderId, remark, pruchaseType);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        delegate.sqSDKInAppPurchase(act,roleId,roleName,roleLevel,serVerId,productId,cpOrderId,remark,pruchaseType,
                wrapPurchaseCallback(act, purchaseInfo, callback));
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(final Activity act, String roleId, String roleName, String roleLevel, String serVerId, String productId, String cpOrderId, String cpProductId, String remark, int pruchaseType, SDKCallback callback) {
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serVerId,productId, cpOrderId,
                cpProductId, remark, pruchaseType);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        delegate.sqSDKInAppPurchase(act,roleId,roleName,roleLevel,serVerId,productId,cpOrderId,cpProductId,remark,pruchaseType,
                wrapPurchaseCallback(act, purchaseInfo, callback));
    }

    @Override
    public void sqSDKInAppPurchase(final Activity act, final Bundle paramsBundle, SDKCallback callback) {
        // Converting through the delegate makes the tracked info match what
        // BaseRiverSdkApi.convertPurchaseInfo builds from the same Bundle. A delegate of another
        // type throws ClassCastException before any tracking. The Bundle itself is forwarded, so
        // the delegate converts it again.
        final PurchaseInfo purchaseInfo = ((BaseRiverSdkApi) delegate).convertPurchaseInfo(paramsBundle);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        delegate.sqSDKInAppPurchase(act, paramsBundle, wrapPurchaseCallback(act, purchaseInfo, callback));
    }

    /**
     * Success is tracked only on code 1 and before the game's callback. This hook does not go
     * through wrapCallback, so in debug mode it is not bound to the Activity, unlike the login and
     * bind hooks.
     */
    private SDKCallback wrapPurchaseCallback(final Activity act, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                if (code == 1) {
                    RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo);
                }
                callback.onResult(code, data);
            }
        };
    }

    @Override
    public void sqSDKPresentOnlineChatView(final Activity act) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentOnlineChatView(act);
            }
        });
    }

    @Override
    public void sqSDKPresentFAQView(final Activity act, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFAQView(act, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentLocalFAQView(final Activity act, ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLocalFAQView(act, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity act, final String serverId, final String roleId,
                                                 final String roleName) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFacebookSocialCenter(act, serverId, roleId, roleName);
            }
        });
    }

    @Override
    public void sqSDKExitGame(final Activity act, final SDKCallback exitCb) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKExitGame(act, exitCb);
            }
        });
    }

    @Override
    public void sqSDKReportFacebookEvent(final Context context, String eventName, double value, String currency) {
        delegate.sqSDKReportFacebookEvent(context, eventName, value ,currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(final Context context, String label, String value) {
        delegate.sqSDKReportGoogleEvent(context, label, value);
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        delegate.sqSDKTrackGameEvent(eventType, eventName, eventValue);
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        delegate.sqSDKReportCreateCharacterCode(activity, serverId,roleId,roleName);
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(final Activity activity, final String serverCode,
                                      final String roleId, final String roleName) {
        // The tracked RoleData holds only server code, role id and name. It is tracked
        // immediately, ahead of the posted delegate call.
        RoleData roleData = new RoleData(serverCode, roleId, roleName);
        RiverDataMonitor.getInstance().trackAddServer(roleData);
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKReportServerCode(activity, serverCode, roleId, roleName);
            }
        });
    }
    @Override
    public void sqSDKReportServerCode(final Activity activity, final Bundle paramsBundle) {
        // The cast follows the same rule as the Bundle purchase. convertRoleData turns missing
        // keys into empty strings, so the tracked RoleData always has non-null fields for a
        // non-null Bundle.
        RoleData roleData = ((BaseRiverSdkApi) delegate).convertRoleData(paramsBundle);
        RiverDataMonitor.getInstance().trackAddServer(roleData);
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKReportServerCode(activity, paramsBundle);
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        // The two-argument server-code report is neither tracked nor posted; it reaches the
        // delegate on the caller's thread.
        delegate.sqSDKReportServerCode(activity, serverCode);
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        delegate.sqSDKSetGameVersion(version);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity act) {
        delegate.sqSDKOpenGameHelper(act);
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity act, final String serverId, final String roleId, final String roleName) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenWebFloatView(act, serverId, roleId, roleName);
            }
        });
    }

    @Override
    public void sqSDKOpenLink(final Activity act, final String url, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(act , url, callback);
            }
        });
    }

    /**
     * Unlike the login hook, the game's callback runs first and the "1" event is tracked after it.
     * If the game's callback throws, the success event is skipped.
     */
    private SDKCallback wrapInviteCallback(final SocialType platfom, final SDKCallback sdkCallback) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                sdkCallback.onResult(code, data);
                if (code == 1) {
                    RiverDataMonitor.getInstance().trackInvite(platfom, "1");
                }
            }
        };
    }

    /**
     * Works the same way as wrapInviteCallback, for shares. For example, a FACEBOOK_TYPE share
     * that returns 1 tracks trackShare(FACEBOOK_TYPE, "1") after the game's callback. Any other
     * code leaves only the earlier "0" event.
     */
    private SDKCallback wrapShareCallback(final SocialType platfom, final SDKCallback sdkCallback) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                sdkCallback.onResult(code, data);
                if (code == 1) {
                    RiverDataMonitor.getInstance().trackShare(platfom, "1");
                }
            }
        };
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity act, SDKCallback callback) {
        delegate.sqSDKGetFirebaseToken(act, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity act, Intent intent, SDKCallback callback) {
        delegate.sqSDKGetDeepLinkData(act, intent, callback);
    }
}
