/*
 * Adapts the base SDK API to the GM99 build: each public entry point logs its arguments, then
 * starts tasks on the shared igniterManager, opens a web view, or hands off to a login, share,
 * push or reporting manager. Login results travel through SDKCallbackInstance. The entry point
 * registers an ActivityLoginCallback under LOGIN before the login manager starts, and
 * LoginCallback later unregisters it and passes the result on. Views that need a signed-in user
 * check UserInfoStore first and show a toast instead. Both sqSDKReportServerCode overloads end in
 * reportServerInfo, which sends one RoleData to several managers.
 */
package com.lanrato.riversdk.gm99

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.SocialShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.enterserver.EnterServerManager
import com.lanrato.riversdk.floatpresenter.FloatViewPresenter
import com.lanrato.riversdk.gift.GiftManager
import com.lanrato.riversdk.gm99.webview.GM99SDKWebview
import com.lanrato.riversdk.init.ADPluginInitTask
import com.lanrato.riversdk.init.CallbackTask
import com.lanrato.riversdk.init.FacebookInitTask
import com.lanrato.riversdk.init.FirebaseIdTask
import com.lanrato.riversdk.init.InitSDKParamsTask
import com.lanrato.riversdk.init.OtherInitTask
import com.lanrato.riversdk.init.SDKUpdateTask
import com.lanrato.riversdk.launch.LaunchManager
import com.lanrato.riversdk.gm99login.GM99LoginManager as LoginManager
import com.lanrato.riversdk.logindao.LoginPrefDao
import com.lanrato.riversdk.api.BaseRiverSdkApi
import com.lanrato.riversdk.attribution.AdPlatformManager
import com.lanrato.riversdk.popup.PopupLauncher
import com.lanrato.riversdk.purchase3.GM99PurchaseBusiness
import com.lanrato.riversdk.purchase4.BasePurchaseBusinessImp
import com.lanrato.riversdk.push.PushNotificationManager
import com.lanrato.riversdk.resupply.ResupplyManager
import com.lanrato.riversdk.session.SessionHolder
import com.lanrato.riversdk.socialshare.FacebookShareConfig
import com.lanrato.riversdk.socialshare.SocialShareManager as FacebookSocialCenter
import com.lanrato.riversdk.tca.TcaCoreManager
import com.lanrato.riversdk.webview.WebParamsBuilder
import com.lanrato.riversdk.webview.WebViewLauncher

class GM99SDKApi : BaseRiverSdkApi() {

    companion object {
        private const val TAG = "GM99SDKApi"

        /**
         * Runs once, when the class is first loaded, and only logs that moment.
         */
        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }

    override fun getPurchaseErrDialogThemeColorRes(context: Context): Int {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=$context")
        // getColor resolves the resource, so the caller gets the colour value itself and not a
        // resource id.
        return context.getResources().getColor(ResourceUtils.getColorId(context, "a1_purchase_error_dialog_theme_color"))
    }

    override fun sqSDKInit(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKInit activity=$activity callback=$callback")
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(1)
        // 暂存自定义回调实现
        // 注册SDKInit回调
        val applicationContext = activity.applicationContext
        // The INIT callback is registered before the task graph starts, so it is already in place
        // when any task runs.
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.INIT, callback)
        val igniterManager = SessionHolder.getInstance().igniterManager

        // 填写启动参数
        val initSDKParamsTask = InitSDKParamsTask(
            applicationContext,
            this
        )
        // 初始化推广平台
        val adPluginInitTask = ADPluginInitTask(
            applicationContext,
            this
        )
        // 初始化facebook
        val facebookInitTask = FacebookInitTask(applicationContext, this)

        // SDKUpdateTask and OtherInitTask receive the Activity, while the other tasks get only the
        // application context.
        val callbackTask = CallbackTask(applicationContext, this)
        val sdkUpdateTask = SDKUpdateTask(activity, this)

        val otherInitTask = OtherInitTask(activity, this)
        val firebaseIdTask = FirebaseIdTask(applicationContext, this)

        // 每个任务在其依赖的任务之后执行
        igniterManager
            .target(initSDKParamsTask)
            .target(adPluginInitTask).dependsOn(initSDKParamsTask)
            .target(sdkUpdateTask).dependsOn(initSDKParamsTask)
            .target(otherInitTask).dependsOn(adPluginInitTask)
            .target(facebookInitTask).dependsOn(initSDKParamsTask)
            .target(callbackTask).dependsOn(adPluginInitTask)
            .target(firebaseIdTask).dependsOn(adPluginInitTask)
            .start()
    }

    override fun onCreate(activity: Activity) {
        LogHelper.d(TAG, "onCreate activity=$activity")
        val applicationContext = activity.applicationContext
        val application = activity.application
        val intent = activity.intent

        // 注册广告联盟平台
        SessionHolder.getInstance().igniterManager.target(
            GM99SDKOnCreateTask(applicationContext, intent, application)
        ).setName("ADPluginInitTask").start()

        //设置WebViewPool创建时用到的WebView
        WebViewPool.getInstance().setWebViewClass(GM99SDKWebview::class.java)
    }

    override fun onResume(activity: Activity) {
        LogHelper.d(TAG, "onResume activity=$activity")
        val applicationContext = activity.applicationContext
        SessionHolder.getInstance().igniterManager.target(
            GM99SDKOnResumeTask(applicationContext, activity)
        ).setName("ADPluginInitTask").start()

        // This runs on every resume, not once, because it is outside the task above.
        GiftManager.getInstance().registerClipboardListener(activity)
    }

    override fun onNewIntent(activity: Activity?, intent: Intent?) {
        LogHelper.d(TAG, "onNewIntent activity=$activity intent=$intent")
        super.onNewIntent(activity, intent)

        PushNotificationManager.onNewIntent(activity, intent)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data")
        super.onActivityResult(activity, requestCode, resultCode, data)
        // super runs first, and then LoginManager also sees every result, whatever the request
        // code.
        LoginManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onDestroy(activity: Activity) {
        LogHelper.d(TAG, "onDestroy activity=$activity")
        super.onDestroy(activity)
        // Launch state and login state are released only after the base class has handled the
        // destroy.
        LaunchManager.release()
        LoginManager.release(activity.applicationContext)
    }

    override fun sqSDKAutoLogin(
        activity: Activity,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=$activity callback=$callback")
        //注册SDKLogin回调
        SDKCallbackInstance.getInstance()
            .register(
                SDKCallbackInstance.SDKCallbackType.LOGIN,
                ActivityLoginCallback(activity, callback)
            )

        LoginManager.doAutoLogin(activity, true, LoginCallback())
    }

    override fun sqSDKPresentLoginView(
        activity: Activity,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=$activity callback=$callback")
        // The tracked login_start event carries an empty parameter map.
        val params: MutableMap<String, String> = HashMap()
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", params);

        //注册SDKLogin回调
        SDKCallbackInstance.getInstance()
            .register(
                SDKCallbackInstance.SDKCallbackType.LOGIN,
                ActivityLoginCallback(activity, callback)
            )

        // No result callback is passed here, so the game's callback can be reached only through
        // the LOGIN registration above.
        LoginManager.presentLoginView(activity)
    }

    override fun sqSDKLogout(
        context: Context,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKLogout context=$context callback=$callback")
        // LogoutCallback receives this API so it can route errors through errorCallback.
        LoginManager.logout(context, LogoutCallback(callback, this))
    }

    override fun createPurchaseBusiness(purchaseMode: String): BasePurchaseBusinessImp {
        LogHelper.d(TAG, "createPurchaseBusiness purchaseMode=$purchaseMode")
        // purchaseMode is only logged, and each call returns a new GM99PurchaseBusiness whatever
        // the mode.
        return GM99PurchaseBusiness()
    }

    override fun sqSDKTrackGameEvent(
        eventType: String,
        eventName: String,
        eventValue: String
    ) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=$eventType eventName=$eventName eventValue=$eventValue")
        LogHelper.i(
            TAG,
            "sqSDKTrackGameEvent eventType=" + eventType + ",eventName=" + eventName + ",eventValue=" + eventValue
        )
        // The event is recorded at once. The review-dialog and popup checks are posted to
        // TaskExecutor and run later.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue)
        TaskExecutor.getInstance()
            .post { //触发评论弹窗逻辑
                LogHelper.d(
                    TAG,
                    "sqSDKTrackGameEvent\$lambda-1 \$eventName=$eventName \$eventValue=$eventValue"
                )
                // The Activity is looked up when the posted block runs, so it may differ from
                // whichever Activity was in front when the event was tracked.
                val activity = RiverSDKApplicationProxy.getCurrentActivity()
                GameReviewManager.getInstance().checkShowReviewDialog(
                    activity,
                    eventName,
                    eventValue
                )
                // 事件触发 Popup
                PopupLauncher.showPopupByEvent(activity, eventName)
            }
    }

    override fun sqSDKOpenWebFloatView(
        activity: Activity,
        serverId: String,
        roleId: String,
        roleName: String
    ) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName")
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        // If no float-view URL is stored, nothing opens and no toast is shown. Only the login
        // check above gives feedback.
        val url = LoginPrefDao.getFloatViewUrl(activity)
        LogHelper.i(TAG,"sqSDKOpenWebFloatView url = $url")
        if (StringUtils.isNotEmpty(url)) {
            // 上报统计信息
            FloatViewPresenter().reportStatistic(activity, "1", "打开浮层", "open_window")
            // The capacity of 4 matches the four keys put below.
            val bundle = Bundle(4)
            bundle.putString("url", url)
            bundle.putString("roleId", roleId)
            bundle.putString("serverId", serverId)
            bundle.putString("roleName", roleName)
            WebViewLauncher.openUrlWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
        }
    }

    override fun sqSDKPresentUserCenterView(activity: Activity, callback: ShowViewCallback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=$activity callback=$callback")
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        // 注册ShowView回调
        SDKCallbackInstance.getInstance()
            .register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
        WebViewLauncher.openUrlWebView(activity, WebViewUtil.WebType.ACCOUNT, null)
    }

    override fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=$activity callback=$callback")
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        // Unlike the user center, FAQ and online chat open through openSessionWebView. The
        // callback is not registered.
        WebViewLauncher.openSessionWebView(activity, WebViewUtil.WebType.FAQ, null)
    }

    override fun sqSDKPresentOnlineChatView(activity: Activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=$activity")
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        WebViewLauncher.openSessionWebView(activity, WebViewUtil.WebType.AUTOCHAT, null)
    }

    override fun sqSDKOpenLink(
        activity: Activity,
        url: String,
        callback: ShowViewCallback
    ) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=$activity url=$url callback=$callback")
        //注册WebView回调
        SDKCallbackInstance.getInstance()
            .register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
        val webviewUrl = WebParamsBuilder.buildLoggedInUrl(url)
        WebViewLauncher.openWebView(activity, webviewUrl, null)
    }

    override fun sqSDKPresentFacebookSocialCenter(
        activity: Activity,
        serverId: String,
        roleId: String,
        roleName: String
    ) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName")
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        FacebookSocialCenter.openFacebookShare(activity, roleId, roleName, "", serverId)
    }

    override fun sqSDKReportServerCode(
        activity: Activity,
        paramsBundle: Bundle?
    ) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=$activity paramsBundle=$paramsBundle")
        // A null bundle stops here after an error log under the tag "msg", so no role data is
        // stored or reported.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!");
            return
        }
        // Any missing key falls back to an empty string, so reportServerInfo always receives
        // non-null values.
        val serverCode = paramsBundle.getString("serverCode", "")
        val roleId = paramsBundle.getString("roleId", "")
        val roleName = paramsBundle.getString("roleName", "")
        val roleLevel = paramsBundle.getString("roleLevel", "")
        val vipLevel = paramsBundle.getString("vipLevel", "")
        val diamonds = paramsBundle.getString("diamonds", "")
        val castleLevel = paramsBundle.getString("castleLevel", "")
        reportServerInfo(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel)
    }

    override fun sqSDKReportServerCode(
        activity: Activity,
        serverCode: String,
        roleId: String,
        roleName: String
    ) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName")
        // The short form has no level, VIP, diamond or castle data, so all four are sent as empty
        // strings.
        reportServerInfo(activity, serverCode, roleId, roleName, "", "", "", "")
    }

    override fun sqSDKReportCreateCharacterCode(activity: Activity?, serverId: String?, roleId: String?, roleName: String?) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName")
        val roleData = RoleData(serverId, roleId, roleName, "1")
        EnterServerManager.reportCreateCharacter(activity, roleData)
    }

    override fun sqSDKSetAdChannelDataCallback(activity: Activity?, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=$activity callback=$callback")
        // Attribution results reach the game through SdkCallbackAdapter, which routes errors and
        // failures through errorCallback. The activity argument is not used.
        AdPlatformManager.getInstance().setAttributionCallback(SdkCallbackAdapter(callback, this))
    }

    override fun sqSDKPlatformLogin(
        activity: Activity,
        userType: UserType,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKPlatformLogin activity=$activity userType=$userType callback=$callback")
        loginWithUserType(activity, userType, callback)
    }

    override fun sqSDKShareToSocialAPP(
        activity: Activity,
        socialType: SocialType,
        awardId: String?,
        imgUri: Uri?,
        serverId: String?,
        roleId: String?,
        roleName: String?,
        callback: SDKCallback?
    ) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=$activity socialType=$socialType awardId=$awardId imgUri=$imgUri" +
                " serverId=$serverId roleId=$roleId roleName=$roleName callback=$callback")
        // The share goes through SocialShareManager with a fresh FacebookShareConfig, and the
        // server, role and award ids are bundled into one ShareAwardInfo.
        val shareManager = SocialShareManager.getInstance()
        val awardInfo = ShareAwardInfo(serverId, roleId, roleName, awardId)
        val config = FacebookShareConfig()
        shareManager.shareImageWithAward(activity, config, awardInfo, socialType, imgUri, callback)
    }

    private fun loginWithUserType(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG, "login activity=$activity userType=$userType callback=$callback")
        //注册SDKLogin回调
        SDKCallbackInstance.getInstance().register(
            SDKCallbackInstance.SDKCallbackType.LOGIN,
            ActivityLoginCallback(activity, callback)
        )
        LoginManager.doLogin(activity, true, userType, LoginCallback())
    }

    /**
     * Bridges the login manager back to the registered LOGIN callback. Each outcome unregisters
     * that slot first, so one registration receives exactly one result.
     */
    private class LoginCallback : ResultCallback2<Map<String, String>> {

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            SDKCallbackInstance.getInstance()
                .unregister(SDKCallbackInstance.SDKCallbackType.LOGIN)
                .onResult(statusCode, params)
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            SDKCallbackInstance.getInstance()
                .unregister(SDKCallbackInstance.SDKCallbackType.LOGIN)
                .onResult(statusCode, mutableMapOf("msg" to errorMsg))
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // Failures and errors reach the game in the same form.
            onError(statusCode, errorMsg)
        }

    }

    /**
     * Wraps the game's callback so login side effects run after the game has seen the result.
     */
    private class ActivityLoginCallback(val activity: Activity, val realCallback: SDKCallback) :
        SDKCallback() {

        override fun onResult(statusCode: Int, params: Map<String, String>) {
            // The game callback and the ban warning run for every status code. The steps below run
            // only when statusCode is 1.
            realCallback.onResult(statusCode, params)
            LoginManager.showAccountBanWarning(activity, params)
            if(statusCode == 1) {
                RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(2)
                // When the status is 1, params must contain loginAccount, or the !! throws here,
                // before the push setup below has run.
                LoginManager.showWelcomeToast(activity, params["loginAccount"]!!)

                val pushNotificationManager = PushNotificationManager
                pushNotificationManager.onLogin(activity)
                // Pending notification clicks are flushed now and again 1500 ms later, when the
                // notification permission is checked as well.
                pushNotificationManager.onContextReady(activity as Context)
                TaskExecutor.getInstance()
                    .postDelayed({
                        pushNotificationManager.onContextReady(activity)
                        pushNotificationManager.checkPermissionStatus(activity)
                    }, 1500)
            }
        }
    }

    private fun reportServerInfo(activity: Activity, serverCode: String, roleId: String, roleName: String,
                                 roleLevel: String, vipLevel: String, diamonds: String, castleLevel: String) {
        LogHelper.d(TAG, "handleReportServerApi activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName" +
                " roleLevel=$roleLevel vipLevel=$vipLevel diamonds=$diamonds castleLevel=$castleLevel")
        // The seven-argument RoleData keeps every field. Only server, role id, name and level are
        // saved to LoginPrefDao, which happens before anything is reported.
        val roleData = RoleData(serverCode, roleId, roleName, roleLevel, vipLevel,
            diamonds, castleLevel)
        LoginPrefDao.setRoleInfo(activity.applicationContext, roleData.serverId,
            roleData.roleId, roleData.roleName, roleData.roleLevel
        )
        // 上报进入服务器信息
        EnterServerManager.reportServerCodeAndRoleInfo(activity, roleData)
        // 分发进入服务器
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(4)
        // The role is reported first, then the lifecycle callbacks and resupply. Push,
        // pre-register reward, Tca and gift requests follow in that order.
        ResupplyManager.getInstance().handleEnterServer(activity)

        // 推送通知
        PushNotificationManager.reportRoleData(activity, roleData)

        val purchaseBusiness = getPurchaseBusiness()
        // A new purchase business from createPurchaseBusiness is passed in next to the one from
        // getPurchaseBusiness.
        purchaseBusiness.getPreRegisterReward(activity, serverCode, roleId, roleName, createPurchaseBusiness("1"))

        // Tca Start
        TcaCoreManager.dispatchStage(activity.applicationContext, 2, roleData, null)
        // Tca End

        // Gift Start
        // 通知进入游戏区服
        GiftManager.getInstance().requestPendingRewards(activity.applicationContext, roleData)
        // Gift End
    }
}
