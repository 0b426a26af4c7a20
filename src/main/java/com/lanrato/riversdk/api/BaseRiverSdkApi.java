/*
 * Concrete SDK classes extend this base. It provides purchase handling, Bundle-to-model
 * conversion, store product queries, locale setup, lifecycle work and helper initialisers; many
 * view and platform operations here only log and wait for a subclass override. Every public
 * purchase overload builds a PurchaseInfo through createPurchaseInfo or convertPurchaseInfo and
 * then calls handlePurchase. handlePurchase verifies login and parameters, registers a PURCHASE
 * callback and launches through PurchaseBusinessFactory's current business. Lifecycle methods
 * share state with UserInfoStore and SDKInformation: onResume initialises them if needed and
 * onDestroy resets them.
 */
package com.lanrato.riversdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.attribution.AdPluginManager;
import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.login3.AppsCache;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityFilter;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringFormatUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.CallbackHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.eventbus.model.EventMessage;
import com.lanrato.riversdk.core.eventbus.model.SdkEvent;
import com.lanrato.riversdk.core.firebase.FirebaseResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.jobservice.RiverJobManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.LocaleContextHelper;
import com.lanrato.riversdk.core.util.PurchaseUtils;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.eventbus.EventBus2;
import com.lanrato.riversdk.facebookshare.FacebookShareManager;
import com.lanrato.riversdk.launch.DeepLinkHandler;
import com.lanrato.riversdk.login5.LoginManager;
import com.lanrato.riversdk.purchase4.BasePurchaseBusinessImp;
import com.lanrato.riversdk.purchase4.PurchaseBusinessFactory;
import com.lanrato.riversdk.purchase4.PurchaseInstrumentation;
import com.lanrato.riversdk.launch.LaunchManager;
import com.lanrato.riversdk.sharing.SocialShareRequest;
import com.lanrato.riversdk.webcache.CacheExtensionConfig;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * Filename： BaseRiverSdkApi.java
 * Description： 包含SDK内部公用Api方法
 */
public abstract class BaseRiverSdkApi implements BaseApi, PurchaseBusinessFactory.BusinessFactory {

    public static final String TAG = "RiverSDKBaseApiImpl";

    /**
     * Runs before any subclass constructor body, so the subclass instance is registered with
     * PurchaseBusinessFactory before its own fields are set.
     */
    public BaseRiverSdkApi() {
        //设置业务类型实现
        PurchaseBusinessFactory.setCreator(this);

    }

    /**
     * A failed verification is reported through PurchaseUtils with the dialog theme and
     * stops the purchase. Otherwise the helper's callback is registered as the PURCHASE callback
     * before the purchase is launched.
     */
    protected void handlePurchase(Activity act, final PurchaseInfo purchaseInfo,
                                  final SDKCallback payCallback) {
        LogHelper.d(TAG, "handlePurchase activity=" + act + " purchaseInfo=" + purchaseInfo + " callback=" + payCallback);

        // The theme is fetched before verification because both the failure report and the
        // purchase callback use it. The base returns -1 unless a subclass overrides it.
        int dialogTheme = getPurchaseErrDialogThemeColorRes(act.getApplicationContext());
        VerifyResult verifyResult = verifyPurchase(act, purchaseInfo);
        if(!verifyResult.isValid()) {
            // On failure, VerifyResult's status (0 in the shown checks) and message go to the game
            // through PurchaseUtils. Nothing is registered or launched.
            PurchaseUtils.reportPurchaseResult(act, dialogTheme, purchaseInfo, verifyResult.getStatusCode(), verifyResult.getMsg(), payCallback);
            return;
        }

        SDKCallback target = PurchaseUtils.createPurchaseCallback(act, purchaseInfo, dialogTheme, payCallback);
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.PURCHASE, target);

        getPurchaseBusiness().launchPurchase(act, purchaseInfo, payCallback);
    }


    /**
     * Checks run in order: login first, then parameters, so a logged-out user with bad parameters
     * gets the login message. Both failures use status 0, and the login message starts with
     * "[10002]" before the localised text. A null purchaseInfo fails the second check without any
     * call on it. Success is (true, 1, "SUCCESS").
     */
    protected VerifyResult verifyPurchase(Activity act, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "verifyPurchase activity=" + act + " purchaseInfo=" + purchaseInfo);

        if (!UserInfoStore.getInstance().isLoggedIn()) {
            LogHelper.w(TAG, "handlePurchase not login!");
            String msg = "[10002]" + ResourceUtils.getString(act, "r1_toast_login_info");
            return new VerifyResult(false, 0, msg);
        }
        if (null == purchaseInfo || !purchaseInfo.isVaild()) {
            LogHelper.w(TAG, "handlePurchase params is invalid!!");
            String msg = ResourceUtils.getString(act, "r1_gp_purchase_error");
            return new VerifyResult(false, 0, msg);
        }
        return new VerifyResult(true, 1, "SUCCESS");
    }



    /**
     * Mutable holder returned by verifyPurchase. handlePurchase reads isValid, and reads
     * statusCode and msg only when it is false. The no-argument constructor leaves valid false,
     * statusCode 0 and msg null.
     */
    protected static class VerifyResult {
        private boolean valid;
        private int statusCode;
        private String msg;

        public VerifyResult(boolean valid, int statusCode, String msg) {
            this.valid = valid;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isValid() {
            return valid;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public VerifyResult() {
        }
    }


    /**
     * The game's callback runs before the LOGIN event is posted to EventBus2, so if that callback
     * throws, no event is posted. The SdkEvent is built with the fixed value 1, msg from data and
     * the whole data map, whatever code login returned. data must be non-null.
     */
    protected SDKCallback wrapLoginSDKCallback(final SDKCallback sdkCallback){
        LogHelper.d(TAG, "wrapLoginSDKCallback sdkCallback=" + sdkCallback);

        // 游戏层的callback
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                sdkCallback.onResult(code, data);

                String msg = data.get("msg");
                SdkEvent sdkEvent = new SdkEvent(1, msg, data);
                EventMessage eventMessage = new EventMessage("LOGIN", sdkEvent);
                EventBus2.INSTANCE.post(eventMessage);
            }
        };
    }

    /**
     * 将参数Bundle转换为购买信息
     * @param paramsBundle
     * @return
     */
    public PurchaseInfo convertPurchaseInfo(Bundle paramsBundle) {
        LogHelper.d(TAG, "convertPurchaseInfo paramsBundle=" + paramsBundle);

        // A null Bundle returns a bare PurchaseInfo from the no-argument constructor without going
        // through createPurchaseInfo, so purchase mode and platform are not set on it.
        if (null == paramsBundle) {
            return new PurchaseInfo();
        }

        // A missing string key reads as "", a missing purchaseType as 1 and a missing openLimited
        // as false. For example, a Bundle holding only productId "p1" gives type 1, productId "p1"
        // and every other field empty.
        int purchaseType = paramsBundle.getInt("purchaseType", 1);
        String roleId = paramsBundle.getString("roleId", "");
        String roleName = paramsBundle.getString("roleName", "");
        String roleLevel = paramsBundle.getString("roleLevel", "");
        String serverId = paramsBundle.getString("serverId", "");
        String productId = paramsBundle.getString("productId", "");

        String cpOrderId = paramsBundle.getString("cpOrderId", "");
        String cpProductId = paramsBundle.getString("cpProductId", "");
        String tagCurrency = paramsBundle.getString("tagCurrency", "");
        String tagMoney = paramsBundle.getString("tagMoney", "");
        String productDesc = paramsBundle.getString("productDesc", "");
        String remark = paramsBundle.getString("remark", "");
        PurchaseInfo purchaseInfo = createPurchaseInfo(purchaseType, roleId, roleName,
                roleLevel, serverId, productId, cpOrderId, cpProductId,
                tagCurrency, tagMoney, productDesc, remark);
        // openLimited is applied after createPurchaseInfo because that method takes no such
        // argument.
        boolean isOpenLimited = paramsBundle.getBoolean("openLimited", false);
        purchaseInfo.setOpenLimited(isOpenLimited);
        return purchaseInfo;
    }

    /**
     * 获取登录角色的角色信息
     * @param paramsBundle
     * @return
     */
    public RoleData convertRoleData(Bundle paramsBundle) {
        LogHelper.d(TAG, "convertRoleData paramsBundle=" + paramsBundle);

        // A null Bundle returns an empty RoleData. Otherwise each of the seven keys falls back to
        // "" when absent; all are read as strings, so a value stored under another type, such as
        // an int, also reads as "".
        if (null == paramsBundle) {
            return new RoleData();
        }

        String serverCode = paramsBundle.getString("serverCode", "");
        String roleId = paramsBundle.getString("roleId", "");
        String roleName = paramsBundle.getString("roleName", "");
        String roleLevel = paramsBundle.getString("roleLevel", "");
        String vipLevel = paramsBundle.getString("vipLevel", "");
        String diamonds = paramsBundle.getString("diamonds", "");
        String castleLevel = paramsBundle.getString("castleLevel", "");

        return new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds,
                castleLevel);
    }

    /**
     * 创建购买商品信息
     * @param purchaseType
     *
     * @return
     */
    protected PurchaseInfo createPurchaseInfo(int purchaseType, String roleId, String roleName,
                                              String roleLevel, String serverId,
                                              String productId, String cpOrderId,
                                              String cpProductId, String tagCurrency,
                                              String tagMoney, String productDesc,
                                              String remark) {
        LogHelper.d(TAG, "createPurchaseInfo purchaseType=" + purchaseType +
                " roleId=" + roleId +
                " roleName=" + roleName +
                " roleLevel=" + roleLevel +
                " serverId=" + serverId +
                " productId=" + productId +
                " cpOrderId=" + cpOrderId +
                " cpProductId=" + cpProductId +
                " tagCurrency=" + tagCurrency +
                " tagMoney=" + tagMoney +
                " productDesc=" + productDesc +
                " remark=" + remark);

        PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseType, roleId, roleName,
                roleLevel, serverId, productId, cpOrderId, cpProductId,
                tagCurrency, tagMoney, productDesc, remark);
        // Purchase mode comes from the PURCHASE_MODE config entry, with "1" when absent. The
        // platform comes from purchase4.PurchaseUtils, a different class from the core.util
        // PurchaseUtils used in handlePurchase.
        purchaseInfo.setPurchaseMode(SDKInformation.getInstance().getConfigMap().getStringData("PURCHASE_MODE", "1"));
        purchaseInfo.setPlatform(com.lanrato.riversdk.purchase4.PurchaseUtils.getPurchasePlatform());
        return purchaseInfo;
    }

    public void errorCallback(int statusCode, String msg, ResultCallback3 callback) {
        LogHelper.d(TAG, "errorCallback statusCode=" + statusCode + " msg=" + msg + " callback=" + callback);
        // onError and onFailure results in this class both end here, so CallbackHelper reports
        // them the same way; an SDKCallback is accepted as the ResultCallback3.
        CallbackHelper.notifyError(statusCode, msg, callback);
    }

    public void facebookInit(Context context) {
        LogHelper.d(TAG, "facebookInit context=" + context);

        // 设置facebook渠道id
        PlatformInfo.setFacebookAppId(SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));

        new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK).init(context);
    }

    public BasePurchaseBusinessImp getPurchaseBusiness() {
        LogHelper.d(TAG, "getPurchaseBusiness");
        return PurchaseBusinessFactory.getCurrentBusiness();
    }

    public void handleInit(Context context, DataBundle metaDataBundle, SDKCallback initCallback){
        LogHelper.d(TAG, "handleInit context=" + context + " metaDataBundle=" + metaDataBundle + " initCallback=" + initCallback);

        // pid and the publish platform are read even when no callback is given. With a callback,
        // the result is code 1 with package name, gid from PRODUCTID, ptCode, device id, pid and
        // channelId; the map is logged in full at info level.
        String pid = metaDataBundle.getStringData("RiverSDK.Pid");
        String publishPlatform = metaDataBundle.getStringData("RiverSDK.PublishPlatform");
        if (initCallback != null) {
            Map<String,String> callbackInfo = new HashMap<>();
            callbackInfo.put("packageName", context.getPackageName());
            callbackInfo.put("gid", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
            callbackInfo.put("ptCode", SDKInformation.getInstance().getConfigMap().getStringData("PTCODE"));
            callbackInfo.put("device", SDKInformation.getInstance().getDeviceId());
            callbackInfo.put("pid", pid);
            callbackInfo.put("channelId", publishPlatform);
            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, callbackInfo);
            LogHelper.i(TAG, "---init callback params---");

            initCallback.onResult(1,callbackInfo);

        }
    }

    /**
     * 初始化广告SDK，参数带签名
     */
    public void initAdSdk(String installUrl, Context context, DataMap sdkConfigMap) {
        LogHelper.d(TAG, "initAdSdk installUrl=" + installUrl + " context=" + context + " sdkConfigMap=" + sdkConfigMap);

        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String gameId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        // The signature input is gameId, gameCode, timestamp and secret key joined in that order
        // with no separator. For example, gameId "7", gameCode "ab" and timestamp "100" sign
        // "7ab100" followed by the key. Only the sign goes into the Bundle, never the key.
        String sign = SignUtils.sign(gameId + gameCode + timeStamp + secretKey);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("sign", sign);
        bundle.putString("url", installUrl);
        AdPluginManager.getInstance().initAdSdk(context, sdkConfigMap, bundle);
    }

    /**
     * 初始化WebView缓存拦截器
     */
    public void initWebInterceptor(Context context,String platform,Class interceptorClazz) {
        // Each platform string gets its own cache folder under the app cache directory; for
        // example, platform "main" caches to cacheDir/main. interceptorClazz must have a public
        // constructor taking an InterceptorBuilder, because it is created by reflection with the
        // configured builder.
        LogHelper.d(TAG, "initWebInterceptor context=" + context + " platform=" + platform + " interceptorClazz=" + interceptorClazz);

        // 配置需要被缓存的资源后缀名，可根据实际情况进行配置 | Configure the suffix names of resources that need to be cached, which can be configured according to the actual situation [可选|optional]
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        // 设置缓存管理器缓存到本地的路径 | Set the path where the cache manager caches to local
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + platform;
        WebViewCacheInterceptor.InterceptorBuilder interceptorBuilder = new WebViewCacheInterceptor.InterceptorBuilder(context);
        interceptorBuilder.setAssetDir("static")
                .setCacheExtensionConfig(cacheExtensionConfig)
                .setCachePath(cachePath);

        WebViewCacheInterceptor webViewCacheInterceptor = null;
        try {
            webViewCacheInterceptor = (WebViewCacheInterceptor)interceptorClazz.getConstructor(WebViewCacheInterceptor.InterceptorBuilder.class).newInstance(interceptorBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebViewCacheInterceptorInst.getInstance().init(webViewCacheInterceptor);

        // Interception is closed when the static resource list fails by either error or failure.
        // On success it is not closed and only a log line is written.
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback2<CacheEntryData>() {
            @Override
            public void onError(int code, String msg) {
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + msg);
            }

            @Override
            public void onSuccess(int code, CacheEntryData data) {
                LogHelper.i(TAG, "getStaticResourceList success");
            }
        });
    }

    @Override
    public void setScreenOrientation(int orientation){
        LogHelper.d(TAG, "setScreenOrientation orientation=" + orientation);

        // The orientation is only stored in UserInfoStore; nothing is applied to an Activity here.
        UserInfoStore.getInstance().setScreenOrientation(orientation);
    }

    @Override
    public void sqSDKExitGame(Activity act, SDKCallback exitCb) {
        LogHelper.d(TAG, "sqSDKExitGame activity=" + act + " callback=" + exitCb);

        ExitDialog.show(act , exitCb );
    }


    @Override
    public void sqSDKFBInGameFriendInfo(final Activity act, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + act + " callback=" + callback);

        SocialShareManager.getInstance().loginFacebook(act, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity act, Intent intent, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetDeepLinkData activity=" + act + " intent=" + intent + " callback=" + callback);

        // onError and onFailure both go through errorCallback. On success, SocialShareManager's
        // code and map reach the game unchanged.
        SocialShareManager.getInstance().getDeeplink(act, intent, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onSuccess(int code, Map<String, String> data) {
                callback.onResult(code, data);
            }
        });
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity act) {
        LogHelper.d(TAG, "sqSDKPresentNaverSDKMainView activity=" + act);

        // On first use, the Naver cafe id, client id and secret are read from string resources and
        // set with the callback URL; login starts only if all three are non-empty. Once
        // PlatformInfo reports Naver as configured, later calls go straight to login. The secret
        // itself is never logged, only whether it is present.
        if(!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            String loungeId = ResourceUtils.getString(act.getApplicationContext(), "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(act.getApplicationContext(), "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(act.getApplicationContext(), "riversdk_naver_clientSecret");
            LogHelper.i(TAG,"sqSDKPresentNaverSDKMainView loungeId=" + loungeId);
            LogHelper.i(TAG,"sqSDKPresentNaverSDKMainView clientId=" + clientId);
            LogHelper.i(TAG,"sqSDKPresentNaverSDKMainView clientSecret configured=" + StringUtils.isNotEmpty(clientSecret));
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(loungeId) && StringUtils.isNotEmpty(clientSecret)) {
                PlatformInfo.setNaverConfig(loungeId, clientId, clientSecret, ActivityFilter.getCallbackUrl(act.getApplicationContext()));
                SocialShareRequest na = new SocialShareRequest();
                na.setPlatform(PlatformInfo.Platform.NAVER).login(act);
            } else {
                LogHelper.e(TAG,"sqSDKPresentNaverSDKMainView the params is empty!");
            }
        } else {
            SocialShareRequest na = new SocialShareRequest();
            na.setPlatform(PlatformInfo.Platform.NAVER).login(act);
        }
    }

    @Override
    public void onCreate(Activity act) {
        LogHelper.d(TAG, "onCreate activity=" + act);

        LogHelper.i(TAG, "the app keyhash: " + ActivityFilter.getKeyHash(act));

        // Deep-link handling reads the Activity's launch Intent; intents that arrive later through
        // onNewIntent are only logged in this class.
        DeepLinkHandler.handleIntent(act, act.getIntent());
        AdPluginManager.getInstance().onCreate(act);
    }

    @Override
    public void onDestroy(Activity act) {
        LogHelper.d(TAG, "onDestroy activity=" + act);

        // Teardown order: lifecycle callbacks are dispatched first, then launch and ad plugins are
        // released. Next, SDK initialisation and login state are reset, matching the
        // initializeIfNeeded and init calls in onResume. Share managers are released after that,
        // and pending jobs are cancelled last.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(5);

        LaunchManager.INSTANCE.release();

        AdPluginManager.getInstance().onDestroy(act);

        SDKInformation.getInstance().resetInitialized();

        UserInfoStore.getInstance().clearLoginState(act.getApplicationContext());

        new AppsCache().clearRealtimeLogin(act.getApplicationContext());
        SocialShareManager.getInstance().release(act.getApplicationContext());
        FacebookShareManager.getInstance().release(act.getApplicationContext());

        RiverJobManager.getInstance().cancelAll2();
    }

    @Override
    public void onStop(Activity act) {
        LogHelper.d(TAG, "onStop activity=" + act);

        AdPluginManager.getInstance().onStop(act);
    }

    @Override
    public void onStart(Activity act) {
        LogHelper.d(TAG, "onStart activity=" + act);

        AdPluginManager.getInstance().onStart(act);
    }

    @Override
    public void onPause(Activity act) {
        LogHelper.d(TAG, "onPause activity=" + act);

        AdPluginManager.getInstance().onPause(act);
    }

    @Override
    public void onResume(Activity act) {
        LogHelper.d(TAG, "onResume activity=" + act);

        AdPluginManager.getInstance().onResume(act);

        // SDK configuration is initialised on resume rather than in onCreate, with the config
        // class named by string, and before UserInfoStore.init.
        SDKInformation.getInstance().initializeIfNeeded(act, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInfoStore.getInstance().init(act);

        LogHelper.resumePrint(act.getApplicationContext());
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + act + " intent=" + intent);
    }

    @Override
    public void onRestart(Activity act) {
        LogHelper.d(TAG, "onRestart activity=" + act);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + act + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        SocialShareManager.getInstance().handleActivityResult(act, requestCode, resultCode, data);
        FacebookShareManager.getInstance().handleActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public void sqSDKSetGameVersion(String versionName) {
        LogHelper.d(TAG, "sqSDKSetGameVersion version=" + versionName);

        RiverDataMonitor.getInstance().setGameVersion(versionName);
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventType + " eventName=" + eventName + " eventValue=" + eventValue);

        LogHelper.i(TAG, "sqSDKTrackGameEvent eventType="+eventType+",eventName="+eventName+",eventValue="+eventValue);
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue);
    }

    @Override
    public boolean sqSDKhasLogin() {
        LogHelper.d(TAG, "sqSDKhasLogin");

        // Login state here comes from LoginManager, while verifyPurchase checks UserInfoStore
        // instead.
        return LoginManager.isUserLoggedIn();
    }

    @Override
    public void sqSDKInviteFBFriends(final Activity act, final String title,
                                     final String message,
                                     final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInviteFBFriends activity=" + act + " title=" + title + " message=" + message + " callback=" + callback);
        SocialShareManager.getInstance().inviteFriends(act, title, message, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity act,
                                      final SocialType socialType,
                                      final String title,
                                      final String shareUrl,
                                      final Uri imgUri,
                                      final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + act + " socialType=" + socialType + " title=" + title +
                " shareUrl=" + shareUrl + " imgUri=" + imgUri + " callback=" + callback);

        // The share is handed to TaskExecutor.execute. Through ApiWrapper, the call was already
        // posted once before reaching this method.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SocialShareManager.getInstance().share(act, socialType, title, shareUrl, imgUri, callback);
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity act,
                                      SocialType socialType,
                                      String awardId,
                                      Uri imgUri,
                                      String serverId,
                                      String roleId,
                                      String roleName,
                                      SDKCallback callback) {

        // The award-based share only logs in this class, so its callback is not called unless a
        // subclass overrides the method.
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + act + " socialType=" + socialType + " awardId=" + awardId +
                " imgUri=" + imgUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName +
                " callback=" + callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " skuList=" + skuList + " callback=" + callback);

        // The untyped overload fixes type to 1.
        sqSDKRequestGoogleSkuDetail(activity, 1, skuList, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " type=" + type + " skuList=" + skuList + " callback=" + callback);

        final Context context = activity.getApplicationContext();
        final Map<String,String> result = new HashMap<>();
        // A null or empty list reports code 0 with msg "the skuList is empty!" on the caller's
        // thread and queries nothing.
        if(skuList == null || skuList.size() == 0){
            LogHelper.i(TAG,"sqSDKRequestGoogleSkuDetail the skuList is empty");
            result.put("msg","the skuList is empty!");
            callback.onResult(0,result);
            return;
        }

        {
            // Duplicates are removed in place through a HashSet, so the caller's own list is
            // changed and its order may change; for example, [a, b, a] becomes two entries.
            LogHelper.i(TAG,"HashSet before.skuList size:"+skuList.size());
            HashSet<String> hashSet = new HashSet<>(skuList);
            skuList.clear();
            skuList.addAll(hashSet);
            LogHelper.i(TAG,"HashSet after.skuList size:"+skuList.size());
        }

        //dmm,onestore通过配置开关控制
        PlatformInfo.Platform paltfom = PlatformInfo.Platform.GOOGLEPLAY;
        // The RiverSDK.Store bundle value picks the store and sets its keys. oneStore, dmm, huawei
        // and samsung each have a branch; any other value, including none, uses Google Play with
        // GOOGLE_API_KEY. The huawei branch also reads GOOGLE_API_KEY, for its pay key.
        String paltform = SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.Store");
        if("oneStore".equals(paltform)){
            String oneStoreKey = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
            PlatformInfo.setOneStoreConfig(SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID"),oneStoreKey);
            paltfom = PlatformInfo.Platform.ONESTORE;
        }else if("dmm".equals(paltform)){
            PlatformInfo.enableDmm();
            paltfom = PlatformInfo.Platform.DMM;
        }else if("huawei".equals(paltform)){
            String huaweiKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setHuaweiPayKey(huaweiKey);
            paltfom = PlatformInfo.Platform.HUAWEI;
        }else if("samsung".equals(paltform)){
            PlatformInfo.setSamsungSandbox(SDKInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.Sandbox.Purchase", false));
            paltfom = PlatformInfo.Platform.SAMSUNG;
        }else{
            String gplayKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setGooglePlayApiKey(gplayKey);
        }

        // Every outcome reaches the game through one of two codes. Cancel goes through onFailure
        // with -1 and "cancel", errors drop their extend map, and onFailure always reports 0 with
        // errorMsg under msg, discarding errorCode. Success converts the JSON with
        // StringFormatUtil.toMap and reports 1.
        final PurchaseListener <JSONObject> listener = new PurchaseListener<JSONObject>(){
            @Override
            public void onCancel() {
                onFailure(-1,"cancel");
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map <String, Object> extend) {
                onFailure(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                result.put("msg", errorMsg);
                callback.onResult(0, result);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onResult(1, StringFormatUtil.toMap(jsonObject));
            }
        };
        PurchaseInstrumentation.getInstance().queryProductIdDetails(context,
                paltfom,
                type,
                skuList,
                listener);
    }


    @Override
    public void sqSDKSetAccountBindCallback(final SDKCallback callback){
        // Only logs in this class; the callback is not kept, so bind results reach no one unless a
        // subclass overrides this.
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
    }

    /**
     *
     * @param act 上下文
     * @param callback 登陆回调
     */
    @Override
    public void sqSDKPresentLoginView(Activity act, final SDKCallback callback) {
        // Only logs; without a subclass override no view appears and the callback is never called.
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + act + " callback=" + callback);

    }


    @Override
    public void sqSDKPresentUserBindCenter(Activity act, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + act + " callback=" + callback);

    }


    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + callback);

    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity act) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + act);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity act, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + act + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity act, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetFirebaseToken activity=" + act + " callback=" + callback);

        // With a null callback no token is requested. Failure reports factorType as the result
        // code with the error under msg; success reports 1 with the token under fcmToken.
        if (callback != null) {
            FirebaseWrapper.getInstance().getInstanceId(act,new FirebaseResultCallback<String>() {
                @Override
                public void onFailed(int factorType, String error) {
                    if(callback != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("msg", error);
                        callback.onResult(factorType, map);
                    }
                }

                @Override
                public void onSuccess(String token) {
                    if(callback != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("fcmToken", token);
                        callback.onResult(1, map);
                    }
                }
            });
        }
    }


    @Override
    public void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String remark, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + act + " roleId=" + roleId + " roleName=" + roleName +
                " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId +
                " remark=" + remark + " callback=" + callback);

        // Continues with an empty cpProductId and purchase type 1.
        sqSDKInAppPurchase(act, roleId, roleName, roleLevel,
                serverId, productId, cpOrderId, "", remark, 1, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity act, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String remark, int pruchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + act + " roleId=" + roleId + " roleName=" + roleName +
                " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId +
                " remark=" + remark + " purchaseType=" + pruchaseType + " callback=" + callback);

        // Continues with an empty cpProductId, keeping the given purchase type.
        sqSDKInAppPurchase(act, roleId, roleName, roleLevel,
                serverId, productId, cpOrderId, "", remark, pruchaseType, callback);
    }

    @Override
    public void sqSDKInAppPurchase(final Activity act, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String cpProductId,
                                   String remark, int pruchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + act + " roleId=" + roleId + " roleName=" + roleName +
                " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId +
                " cpProductId=" + cpProductId + " remark=" + remark + " pruchaseType=" + pruchaseType + " callback=" + callback);

        // A call judged too fast by ActivityUtils.isFastClick is dropped without calling the
        // callback.
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // 商品信息构建
        final PurchaseInfo purchaseInfo = createPurchaseInfo(pruchaseType, roleId, roleName,
                roleLevel, serverId, productId, cpOrderId, cpProductId, "", "", "", remark);
        // Tag currency, tag money and product description are left empty for string-based
        // purchases; only the Bundle form can set them.
        handlePurchase(act, purchaseInfo, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity act, Bundle paramsBundle, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + act + " paramsBundle=" + paramsBundle + " callback=" + callback);

        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // The Bundle is converted here again, even when ApiWrapper already converted it for
        // tracking; both paths use convertPurchaseInfo, so the two results agree.
        PurchaseInfo purchaseInfo = convertPurchaseInfo(paramsBundle);
        handlePurchase(act, purchaseInfo, callback);
    }

    /**
     * 自定义错误码展示dialog的颜色
     * @param context
     * @return
     */
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);

        // -1 is passed as the dialog theme to PurchaseUtils unless a subclass overrides this.
        return -1;
    }

    @Override
    public void sqSDKOpenLink(Activity act, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + act + " url=" + url + " callback=" + callback);

    }

    @Override
    public void sqSDKPresentFAQView(Activity act, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + act + " callback=" + callback);

    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity act, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + act + " callback=" + callback);

    }

    @Override
    public void sqSDKBindPlatform(Activity act, UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + act + " userType=" + userType + " callback=" + callback);

    }

    @Override
    public void sqSDKUnbindPlatform(Activity act, UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=" + act + " userType=" + userType + " callback=" + callback);

    }

    @Override
    public void sqSDKGetButtonList(final Activity act, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=" + act + " callback=" + callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    @Override
    public void sqSDKReportFacebookEvent(final Context context, String eventName, double value, String currency) {
        LogHelper.d(TAG, "sqSDKReportFacebookEvent context=" + context + " eventName=" + eventName + " value=" + value + " currency=" + currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(final Context context, String label, String value) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + label + " value=" + value);
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle);
    }
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode);

        // Goes on to the four-argument form with empty role id and name. That form has no body in
        // this class, so a concrete subclass supplies it.
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity act, final String serverId, final String roleId, final String roleName) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + act + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity act, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + act + " callback=" + callback);

    }

    /**
     * @deprecated
     * @param context
     * @param log_tag
     */
    @Deprecated
    public void initLogParams(Context context, String log_tag) {
        LogHelper.d(TAG, "initLogParams context=" + context + " log_tag=" + log_tag);


    }

    @Override
    public void sqSDKSetLocalLanguage(Activity act, int iso) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + act + " iso=" + iso);

        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + iso);
        // The iso code is stored before the locale is applied, so a later initSDKLocale call finds
        // it first, ahead of the LANGUAGE config.
        UserInfoStore.getInstance().setLocale(iso);
        Configuration configuration = LocaleContextHelper.getConfiguration(act.getApplicationContext(), iso);
        LocaleContextHelper.applyLocale(configuration.locale.getLanguage(), configuration.locale.toString());
    }

    @Override
    public void sqSDKInit(Activity act) {
        LogHelper.d(TAG, "sqSDKInit activity=" + act);

        // Forwards with a null callback; the two-argument sqSDKInit is left to subclasses.
        sqSDKInit(act, null);
    }

    /**
     * 初始化本地的localSDK，优先加载上次存储的语言
     * @param context
     */
    public void initSDKLocale(Context context){
        LogHelper.d(TAG, "initSDKLocale context=" + context);

        // Priority: a stored locale other than 0, then the numeric LANGUAGE config entry (which is
        // also stored), then SDKInformation's language tag. A stored value of 0 counts as no
        // stored locale.
        int sdklocale = UserInfoStore.getInstance().getLocale();
        if (sdklocale != 0) {
            Configuration configuration = LocaleContextHelper.getConfiguration(context, sdklocale);
            LocaleContextHelper.applyLocale(configuration.locale.getLanguage(), configuration.locale.toString());
            return;
        }

        //当前SDK本地存储无语言环境
        //获取配置文件设置的语言环境
        String language_sdk = SDKInformation.getInstance().getConfigMap().getStringData("LANGUAGE");
        if (StringUtils.isNotEmpty(language_sdk)) {
            // Integer.valueOf throws NumberFormatException for a non-numeric LANGUAGE value,
            // ending the method before anything is stored.
            int language_sdk_int = Integer.valueOf(language_sdk);
            UserInfoStore.getInstance().setLocale(language_sdk_int);
            Configuration configuration = LocaleContextHelper.getConfiguration(context, language_sdk_int);
            LocaleContextHelper.applyLocale(configuration.locale.getLanguage(), configuration.locale.toString());
            return;
        }

        //SDK配置文件也没有同样的设置默认的语言环境
        String tag = SDKInformation.getInstance().getLanguageTag();
        // The second argument is built as tag + "-" + language; for example, tag "en" and language
        // "US" give "en-US".
        LocaleContextHelper.applyLocale(tag, tag+"-"+SDKInformation.getInstance().getLanguage());
    }

    /**
     *
     * @param actContext 必须是Activity context
     */
    @Override
    public void sqSDKOpenGameHelper(Activity actContext) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + actContext);

    }
}
