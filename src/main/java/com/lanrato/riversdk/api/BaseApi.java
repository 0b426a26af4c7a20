/*
 * Declares every operation the game can call: lifecycle forwarding, init, language and
 * orientation, login and binding, views, sharing and invites, store product queries, purchases,
 * event and role reporting, links and push tokens. ApiWrapper and BaseRiverSdkApi both implement
 * it, so the wrapper can sit in front of an implementation with identical calls. Results come back
 * through SDKCallback or ShowViewCallback; sqSDKhasLogin is the only method that returns a value.
 */
package com.lanrato.riversdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/*
 * Filename：    BaseApi.java
 * Description： SDKapi开放接口,所有的sdk开放的操作都放在这里
 */
public interface BaseApi {

    /**
     * In BaseRiverSdkApi, onResume initialises SDK configuration and the user store if needed, and
     * onDestroy releases managers and clears login state. Both therefore need the matching
     * Activity callbacks.
     */
    void onCreate(Activity act);

    void onResume(Activity act);

    void onRestart(Activity act);

    void onStart(Activity act);

    void onPause(Activity act);

    void onStop(Activity act);

    void onDestroy(Activity act);

    /**
     * @param act
     * @param intent
     */
    void onNewIntent(Activity act, Intent intent);

    /**
     * BaseRiverSdkApi passes these results to both the social share and the Facebook share
     * managers.
     */
    void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    /**
     * SDK初始化
     */
    void sqSDKInit(Activity act);

    /**
     * 设置语言环境
     *
     * @param act
     * @param iso 语言编号
     */
    void sqSDKSetLocalLanguage(Activity act, int iso);

    /**
     * 设置屏幕旋转方向
     *
     * @param orientation
     */
    void setScreenOrientation(int orientation);


    /**
     * 设置广告渠道数据回调
     *
     * @param act
     * @param callback
     */

    void sqSDKSetAdChannelDataCallback(Activity act, SDKCallback callback);


    /**
     * 自动登录
     */
    void sqSDKAutoLogin(Activity act, SDKCallback callback);

    /**
     * 展示登录界面
     */
    void sqSDKPresentLoginView(Activity act, SDKCallback callback);


    /**
     * 第三方平台登录
     */
    void sqSDKPlatformLogin(Activity act, UserType userType, SDKCallback callback);

    /**
     * 绑定第三方平台账号
     */
    void sqSDKBindPlatform(Activity act, UserType userType, SDKCallback callback);

    /**
     * 解绑第三方平台账号
     */
    void sqSDKUnbindPlatform(Activity act, UserType userType, SDKCallback callback);

    /**
     * 是否登陆
     */
    boolean sqSDKhasLogin();

    /**
     * 设置账号绑定回调
     */
    void sqSDKSetAccountBindCallback(final SDKCallback callback);

    /**
     * 退出
     */
    void sqSDKLogout(Context context, SDKCallback callback);

    /**
     * BaseRiverSdkApi only logs this call; ApiWrapper forwards it unchanged.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);


    /**
     * 用户中心
     */
    void sqSDKPresentUserCenterView(Activity act, ShowViewCallback callback);

    /**
     * 用户绑定中心
     */
    void sqSDKPresentUserBindCenter(Activity act, ShowViewCallback callback);


    /**
     * 公告
     */
    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);


    /**
     * Naver 主界面
     */
    void sqSDKPresentNaverSDKMainView(Activity act);


    /**
     * 获取按钮列表
     */
    void sqSDKGetButtonList(Activity act, SDKCallback callback);

    /**
     * facebook引导游戏玩家邀请好友 玩本游戏
     */
    void sqSDKInviteFBFriends(Activity act, String title, String message, SDKCallback callback);

    /**
     * BaseRiverSdkApi answers this through SocialShareManager.loginFacebook, with the callback
     * passed as is.
     */
    void sqSDKFBInGameFriendInfo(Activity act, SDKCallback callback);

    /**
     * 分享到社交应用
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType,
                               String title, String shareUrl, Uri imgUri, SDKCallback callback);

    /**
     * 第三方分享
     */
    void sqSDKShareToSocialAPP(Activity act, SocialType socialType, String awardId, Uri imgUri,
                               String serverId, String roleId, String roleName, SDKCallback callback);


    /**
     * BaseRiverSdkApi handles the untyped form by calling the typed one with type 1. A null or
     * empty list gets code 0 at once.
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback);

    /**
     * type is passed unchanged to the product query; nothing here interprets it.
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, SDKCallback callback);

    /**
     * 应用内购买
     */
    void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serVerId,
                            String productId, String cpOrderId, String remark, SDKCallback callback);

    /**
     * In BaseRiverSdkApi the purchase overloads without cpProductId get an empty cpProductId
     * before reaching the cpProductId overload. The nine-argument one also gets purchase type 1.
     */
    void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serVerId,
                            String productId, String cpOrderId, String remark, int pruchaseType, SDKCallback callback);

    /**
     * The other string-based purchases end here in BaseRiverSdkApi. The Bundle form converts its
     * keys instead, and only it can set tag currency, tag money and product description.
     */
    void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serVerId,
                            String productId, String cpOrderId, String cpProductId, String remark, int pruchaseType, SDKCallback callback);

    /**
     * 使用参数Bundle发起购买
     *
     * @param act
     * @param paramsBundle
     * @param callback
     */
    void sqSDKInAppPurchase(Activity act, Bundle paramsBundle, SDKCallback callback);

    /**
     * 打开聊天界面
     */
    void sqSDKPresentOnlineChatView(Activity act);

    /**
     * 打开在线帮助界面
     */
    void sqSDKPresentFAQView(Activity act, ShowViewCallback callback);

    /**
     * 以应用内的形式打开在线客服
     *
     * @param act
     * @param callback
     */
    void sqSDKPresentLocalFAQView(Activity act, ShowViewCallback callback);

    /**
     * BaseRiverSdkApi only logs this call; ApiWrapper posts it through TaskExecutor.
     */
    void sqSDKPresentFacebookSocialCenter(Activity act, String serverId, String roleId, String roleName);

    /**
     * The base implementation shows ExitDialog with exitCb; ApiWrapper posts the call first.
     */
    void sqSDKExitGame(Activity act, SDKCallback exitCb);

    /**
     * @param context
     * @param eventName
     * @param currency  货币符号
     * @param value
     */
    void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency);

    /**
     * BaseRiverSdkApi only logs this report.
     */
    void sqSDKReportGoogleEvent(Context context, String label, String value);

    /**
     * 跳转web悬浮窗
     *
     * @param act
     * @param serverId
     * @param roleId
     * @param roleName
     */
    void sqSDKOpenWebFloatView(Activity act, String serverId, String roleId, String roleName);


    /**
     * 跳转指定url.
     *
     * @param act
     * @param url
     */
    void sqSDKOpenLink(Activity act, String url, ShowViewCallback callback);

    void sqSDKOpenGameHelper(Activity act);

    /**
     * 获取FCM token。
     *
     * @param act
     * @param callback
     */
    void sqSDKGetFirebaseToken(Activity act, SDKCallback callback);

    /**
     * 获取深度链接数据。
     *
     * @param act
     * @param callback
     */
    void sqSDKGetDeepLinkData(Activity act, Intent intent, SDKCallback callback);

    /**
     * 游戏事件上报
     *
     * @param eventType
     * @param eventName
     * @param eventValue
     */
    void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue);

    /**
     * 上报创建角色事件
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param roleName
     */
    void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName);

    /**
     * 上报角色信息
     *
     * @param activity
     * @param paramsBundle
     */
    void sqSDKReportServerCode(Activity activity, Bundle paramsBundle);

    /**
     * BaseRiverSdkApi forwards this to the four-argument form with empty role id and name.
     */
    void sqSDKReportServerCode(Activity activity, String serverCode);

    /**
     * ApiWrapper tracks a RoleData built from these three values before posting the call.
     */
    void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    /**
     * The base implementation stores the version in RiverDataMonitor.
     */
    void sqSDKSetGameVersion(String version);

    /**
     * The one-argument sqSDKInit in BaseRiverSdkApi calls this with a null callback, so
     * implementations must accept null here.
     */
    void sqSDKInit(Activity act, SDKCallback callback);
}
