/*
 * Runs the SDK's account login flows: it builds signed request bundles for normal, anonymous,
 * register, Facebook and Huawei logins, posts them through requestLogin on a main-dispatcher
 * coroutine, and turns the server JSON into either a flat result map for ResultCallback2 or a
 * return to the login screen. Each request's sign is EncryptUtils.encrypt over some of the sent
 * fields, a timestamp and the configured secret key. The showLoginViewIfNeeded flag travels
 * through every step and decides whether a failure reaches the callback or opens SDKLoginActivity.
 * Logout and one Facebook error path share clearLoginState, which wipes UserInfoStore and
 * LoginPrefDao. A LOGIN event listener, registered when the object is first used, shows the ban
 * warning and the welcome toast.
 */
package com.lanrato.riversdk.gm99login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.AppInfoUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.eventbus.model.SdkEvent
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.login.view.WelcomeToast
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.RequestServerApi
import com.lanrato.riversdk.eventbus.EventBus2
import com.lanrato.riversdk.eventbus.EventListener
import com.lanrato.riversdk.gm99.login.view.AccountWarnDialog
import com.lanrato.riversdk.logindao.LoginPrefDao
import com.lanrato.riversdk.login2.LoginPresenterImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object GM99LoginManager : com.lanrato.riversdk.login5.LoginManager() {

    private const val logTag = "GM99LoginManager"
    /**
     * Status code that handleAccountBan gives to onFailure when a banned account is reported
     * without the login view; the message is then the ban JSON text, not a plain sentence.
     */
    private const val accountBanErrorCode = -50002
    /**
     * Compared as a string against ERROR_CODE of a failed Facebook-type login; a match clears that
     * login through clearLoginState instead of passing the server message on.
     */
    private const val facebookFallbackErrorCode = "190"

    /**
     * Kotlin runs this block on the object's first access, so the listener is registered only once
     * some member of GM99LoginManager has been used.
     */
    init {
        EventBus2.register(object : EventListener<SdkEvent>(eventType = "LOGIN") {
            override fun onReceive(event: SdkEvent) {
                // The activity is fetched each time an event arrives rather than stored, so
                // dialogs attach to the screen current at that moment.
                val activity = RiverSDKApplicationProxy.getCurrentActivity()
                // The ban check runs for every LOGIN event whatever its code;
                // showAccountBanWarning returns without effect unless accountBan is "1" and
                // banStartDate is non-empty.
                showAccountBanWarning(activity, event.params)
                // Only code 1 keeps the event; any other code maps to null and skips the welcome
                // toast. For example, an event with code 0 and accountBan "1" still shows the ban
                // dialog but no toast.
                val data = when (event.code) {
                    1 -> event
                    else -> null
                }
                data?.let {
                    showWelcomeToast(activity, it.params["loginAccount"]!!)
                }
            }
        })
    }

    /**
     * Anonymous login signs gpid + game code + timestamp + secret key in that order; changing the
     * order of the concatenation changes the sign value that is sent.
     */
    private fun anonymousLogin(activity: Activity, showLoginViewIfNeeded: Boolean, callback: ResultCallback2<Map<String, String>>) {
        // Set before the request goes out, so the stored platform changes even when the login
        // later fails.
        UserInfoStore.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val gpId = SDKInformation.getInstance().adId
        val sign = EncryptUtils.encrypt(gpId + gamecode + timeStamp + secretKey)
        val requestBundle = Bundle(8).apply {
            putString("loginId", SDKInformation.getInstance().networkType)
            putString("timeStamp", timeStamp)
            putString("gpid", gpId)
            putString("gameCode", gamecode)
            putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
            putString("sign", sign)
        }

        // This type has no credentials, so empty strings are what saveAccount receives after a
        // successful reply.
        requestLogin(
            activity,
            ServerUrls.instance.directLoginUrl,
            requestBundle,
            UserType.ANYNOMOUS_TYPE,
            showLoginViewIfNeeded,
            callback,
            false,
            "",
            ""
        )
    }

    /**
     * Login counts as possible only when LoginPrefDao's auto-logon flag is set; doAutoLogin uses
     * this to choose between a silent login and the login screen.
     */
    fun isLoginSupported(context: Context): Boolean {
        return LoginPrefDao.isAutoLogon(context)
    }

    /**
     * Asks the server whether the current loginAccount is bound, signing loginName + game code +
     * timestamp + secret key. The reply reaches the callback through onBindStatusResult, which
     * also updates UserInfoStore's bound flag.
     */
    fun checkUserBindStatus(activity: Activity, callback: ResultCallback2<JSONObject?>) {
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginName = UserInfoStore.getInstance().loginAccount
        val sign = EncryptUtils.encrypt(loginName + gameCode + timeStamp + secretKey)
        val requestBundle = Bundle(8).apply {
            putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
            putString("gameCode", gameCode)
            putString("timeStamp", timeStamp)
            putString("sign", sign)
            putString("loginName", loginName)
        }
        // Everything in this block, callbacks included, runs on the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestEntity = RequestEntity.obtain(requestBundle)
                val serverRes = RequestServerApi.postRequestServer(
                    activity,
                    ServerUrls.instance.checkBindUrl, requestEntity
                )
                onBindStatusResult(serverRes, callback)
            } catch (e: Throwable) {
                LogHelper.e(logTag, "getUserBindStatus error :${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * Replays the last stored login: it reads the current user type from LoginPrefDao and, for the
     * normal type only, the saved username and password, then hands off to doLoginAction. Every
     * call first records a login_start event, even when auto logon is off and the login screen
     * opens instead.
     */
    fun doAutoLogin(
        activity: Activity,
        showLoginViewIfNeeded: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            logTag,
            "doAutoLoginAction activity=$activity showLoginViewIfNeeded=$showLoginViewIfNeeded callback=$callback"
        )
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", LinkedHashMap())
        // When auto logon is off this method returns without answering the callback; the outcome
        // comes from the login screen.
        if (!isLoginSupported(activity)) {
            presentLoginView(activity)
            return
        }

        var userType = UserType.NULL_TYPE
        var username: String? = null
        var password: String? = null
        // An empty value leaves userType at NULL_TYPE, which falls into doLoginAction's else
        // branch and opens the login view.
        val curUserType = LoginPrefDao.getCurUserType(activity).toString()
        if (StringUtils.isNotEmpty(curUserType)) {
            userType = UserType.toUserType(curUserType)
        }
        // Other types need no stored credentials; username and password stay null, and only the
        // normal branch of doLoginAction reads them.
        if (userType == UserType.NORMAL_TYPE) {
            username = LoginPrefDao.getUsername(activity)
            password = LoginPrefDao.getPassword(activity)
        }
        doLoginAction(activity, showLoginViewIfNeeded, userType, username, password, callback)
    }

    /**
     * Reached only from handleServerError for the Facebook type, after the ban check, when the
     * login view is not to be shown and the reply carried data.
     */
    private fun handleFacebookError(
        activity: Activity,
        errorCode: String,
        msg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // this error code drops the stored Facebook login before the callback is answered
        if (facebookFallbackErrorCode == errorCode) {
            // FacebookFallbackCallback turns clearLoginState's onSuccess into onFailure(0, ""), so
            // the caller sees a failure even though the stored state was cleared.
            clearLoginState(activity, UserType.FACEBOOK_TYPE, FacebookFallbackCallback(activity, callback))
        } else {
            // Status 0 is passed, not the server's code, with the server msg text.
            callback.onFailure(0, msg)
        }
    }

    fun presentLoginView(activity: Activity) {
        presentLoginView(activity, null)
    }

    /**
     * Starts SDKLoginActivity and names the view class to build in the IVIEW_CLASS_PATH extra. The
     * given bundle is merged after that extra, so a key of the same name in it wins;
     * handleAccountBan uses this bundle to pass ACCOUNT_BAN_INFO.
     */
    fun presentLoginView(activity: Activity, bundle: Bundle?) {
        LogHelper.d(logTag, "presentLoginView activity=$activity bundle=$bundle")
        val intent = Intent(activity, SDKLoginActivity::class.java).apply {
            putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.gm99.login.view.GM99LoginView")
            if (null != bundle) {
                putExtras(bundle)
            }
        }
        activity.startActivity(intent)
    }

    /**
     * Entry for a chosen login type without credentials; since username and password are empty
     * strings, a NORMAL_TYPE call with the network up opens the login screen instead of logging
     * in.
     */
    fun doLogin(
        activity: Activity,
        showLoginViewIfNeeded: Boolean,
        loginType: UserType,
        callback: ResultCallback2<Map<String, String>>
    ) {
        doLoginAction(activity, showLoginViewIfNeeded, loginType, "", "", callback)
    }

    /**
     * Central dispatcher for every login type: it checks connectivity first, then routes by
     * loginType either to a request builder, to the inherited third-party login, or to the login
     * view.
     */
    fun doLoginAction(
        activity: Activity,
        showLoginViewIfNeeded: Boolean,
        loginType: UserType,
        username: String?,
        pwd: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {

        LogHelper.d(
            logTag,
            "doLoginAction activity=$activity showLoginViewIfNeeded=$showLoginViewIfNeeded loginType=$loginType username=$username pwd=*** callback=$callback"
        )

        // Without a network the callback gets onError 10001 with a localized notice even when
        // showLoginViewIfNeeded is true; no login screen opens in this case.
        if (!AppInfoUtils.isNetworkAvailable(activity)) {
            val message =
                activity.getString(ResourceUtils.getStringId(activity, "a1_network_error_notice"))
            callback.onError(10001, message)
            return
        }

        when (loginType) {
            UserType.NORMAL_TYPE -> {
                // Missing credentials open the login view and leave the callback unanswered; the
                // caller is not told about the redirect.
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd)) {
                    LogHelper.i(logTag, "doLoginAction the username or pwd is empty!")
                    presentLoginView(activity)
                    return
                }
                doNormalLogin(activity, showLoginViewIfNeeded, username!!, pwd!!, callback)
            }
            UserType.ANYNOMOUS_TYPE -> {
                anonymousLogin(activity, showLoginViewIfNeeded, callback)
            }
            UserType.FACEBOOK_TYPE -> {
                val userType = UserType.FACEBOOK_TYPE
                // Both third-party types go through the inherited login method with Bundle.EMPTY;
                // only the Facebook type resets its session first.
                resetFacebookSession(userType)
                login(activity, userType, showLoginViewIfNeeded, Bundle.EMPTY, callback)
            }
            UserType.HUAWEI_TYPE -> {
                login(
                    activity,
                    UserType.HUAWEI_TYPE,
                    showLoginViewIfNeeded,
                    Bundle.EMPTY,
                    callback
                )
            }
            else -> {
                // Any other type, NULL_TYPE included, opens the login view without answering the
                // callback.
                presentLoginView(activity)
            }
        }
    }

    /**
     * Sign input is username + password + game code + timestamp + secret key; the password is also
     * sent as loginPwd and forwarded to requestLogin so saveAccount can store it after a
     * successful reply.
     */
    private fun doNormalLogin(
        activity: Activity,
        showLoginViewIfNeeded: Boolean,
        username: String,
        password: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        UserInfoStore.getInstance().setThirdPlatform("gm99")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val sign = EncryptUtils.encrypt(username + password + gameCode + timeStamp + secretKey)
        val requestBundle = Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("loginName", username)
            putString("loginPwd", password)
            putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
            putString("sign", sign)
        }
        requestLogin(
            activity,
            ServerUrls.instance.loginUrl,
            requestBundle,
            UserType.NORMAL_TYPE,
            showLoginViewIfNeeded,
            callback,
            false,
            username,
            password
        )
    }

    /**
     * Uses the same sign layout as doNormalLogin but posts to registerUrl with isRegister true and
     * showLoginViewIfNeeded false, so every register error goes to the callback instead of
     * reopening the login view, and every success is tracked as a registration.
     */
    fun doRegister(
        activity: Activity,
        username: String,
        pwd: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            logTag,
            "doRegisterAction activity=$activity username=$username pwd=*** callback=$callback"
        )
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val sign = EncryptUtils.encrypt(username + pwd + gameCode + timeStamp + secretKey)
        val requestBundle = Bundle(8).apply {
            putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
            putString("gameCode", gameCode)
            putString("timeStamp", timeStamp)
            putString("sign", sign)
            putString("loginName", username)
            putString("loginPwd", pwd)
        }

        requestLogin(
            activity,
            ServerUrls.instance.registerUrl,
            requestBundle,
            UserType.NORMAL_TYPE,
            false,
            callback,
            true,
            username,
            pwd
        )
    }

    /**
     * Signs Facebook app id + access token + business token + timestamp + secret key; the game
     * code is sent but, unlike the other flows, is not in the sign. isAutoLogin is passed as
     * showLoginViewIfNeeded, so a failed automatic login opens the login view.
     */
    override fun doFacebookLogin(
        activity: Activity,
        fbUserId: String,
        accessToken: String,
        businessToken: String,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        UserInfoStore.getInstance().setThirdPlatform("fb")
        val timeStamp = ActivityUtils.getTimeStamp()
        val fbAppId = SDKInformation.getInstance().configMap.getStringData("FACEBOOK_APP_ID")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val sign = EncryptUtils.encrypt(fbAppId + accessToken + businessToken + timeStamp + secretKey)
        val requestBundle = Bundle(8).apply {
            putString("accessToken", accessToken)
            putString("appId", fbAppId)
            putString("businessToken", businessToken)
            putString("timeStamp", timeStamp)
            putString("gameCode", SDKInformation.getInstance().configMap.getStringData("GAMECODE"))
            putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
            putString("sign", sign)
        }
        requestLogin(
            activity,
            ServerUrls.instance.facebookLoginUrl,
            requestBundle,
            UserType.FACEBOOK_TYPE,
            isAutoLogin,
            callback,
            false,
            "",
            ""
        )
    }

    /**
     * Sign input is app id + playerId + playerSign + game code + timestamp + secret key; ts and
     * playerLevel are sent but left out of the sign.
     */
    override fun doHuaweiLogin(
        activity: Activity,
        ts: String,
        playerId: String,
        playerLevel: String,
        playerSign: String,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        UserInfoStore.getInstance().setThirdPlatform("huawei")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        var huaweiAppId: String
        // The configured value loses its first six characters to form appId; for example a
        // ten-character value yields its last four. A value shorter than six characters throws,
        // the error is logged, appId becomes empty and the request is still sent.
        val huaweiConfig = SDKInformation.getInstance().sdkBundle.getStringData("com.huawei.hms.client.appid")
        try {
            huaweiAppId = huaweiConfig.substring(6)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "original text:$huaweiConfig huaweiConfig.subString exception:${e.message}")
            huaweiAppId = ""
        }
        val sign = EncryptUtils.encrypt(huaweiAppId + playerId + playerSign + gameCode + timeStamp + secretKey)
        val requestBundle = Bundle(16).apply {
            putString("appId", huaweiAppId)
            putString("ts", ts)
            putString("playerId", playerId)
            putString("playerLevel", playerLevel)
            putString("playerSign", playerSign)
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
            putString("sign", sign)
        }
        requestLogin(
            activity,
            ServerUrls.instance.huaweiLoginUrl,
            requestBundle,
            UserType.HUAWEI_TYPE,
            isAutoLogin,
            callback,
            false,
            "",
            ""
        )
    }

    /**
     * The user type held in UserInfoStore decides whether clearLoginState also runs the Facebook
     * step; the callback is answered by clearLoginState's onSuccess.
     */
    fun logout(context: Context, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(logTag, "logout context=$context callback=$callback")
        val userType = UserInfoStore.getInstance().userType
        clearLoginState(context, userType, callback)
    }

    /**
     * For the Facebook type requestFacebookAuth is called with 1 and no callback, so nothing here
     * waits on it; context must then be an Activity for the cast to succeed. Memory is cleared
     * before the stored realtime login, status and type, so a later doAutoLogin reads NULL_TYPE as
     * the current type.
     */
    private fun clearLoginState(
        context: Context,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>
    ) {
        if (userType == UserType.FACEBOOK_TYPE) {
            requestFacebookAuth(context as Activity, 1, Bundle(), null)
        }

        UserInfoStore.getInstance().clearLoginData()
        LoginPrefDao.clearRealtimeLogin(context)
        LoginPrefDao.setLoginStatus(context, false)
        LoginPrefDao.setCurUserType(context, UserType.NULL_TYPE)
        // Success is reported with 1 and an empty map; FacebookFallbackCallback depends on this
        // call to produce its failure.
        callback.onSuccess(1, LinkedHashMap<String, String>())
    }

    /**
     * Layout and text-view names are passed to WelcomeToast as strings; the LOGIN listener passes
     * the loginAccount param as welcomeMsg.
     */
    fun showWelcomeToast(activity: Activity, welcomeMsg: String) {
        val welcomeToast = WelcomeToast(activity, "a1_sdk_dialog_welcome", "tvAccount")
        welcomeToast.show(welcomeMsg)
    }

    /**
     * Used only for thrown request errors: with the login view allowed the error is toasted, the
     * view opened and the callback left unanswered; otherwise the callback gets onError 10001.
     */
    private fun showLoginError(
        activity: Activity,
        showLoginViewIfNeeded: Boolean,
        error: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        if (showLoginViewIfNeeded) {
            ToastUtil.toastByData(activity, error)
            presentLoginView(activity)
        } else {
            callback.onError(10001, error)
        }
    }

    /**
     * Receives every parsed reply, not only good ones; success needs result == 1 and a data
     * object, anything else goes to handleServerError with code 0. For example
     * {"result":1,"msg":"ok"} with no data is treated as an error.
     */
    private fun handleServerReturnSuccess(
        activity: Activity,
        showLoginViewIfNeeded: Boolean,
        isRegister: Boolean,
        userType: UserType,
        username: String?,
        password: String?,
        serverRes: JSONObject,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            logTag,
            "handleServerReturnSuccess activity=$activity showLoginViewIfNeeded=$showLoginViewIfNeeded isRegister=$isRegister userType=$userType username=$username password=*** serverRes=$serverRes callback=$callback"
        )
        val result = serverRes.optInt("result")
        val message = serverRes.optString("msg")
        val content = serverRes.optJSONObject("data")
        if (result == 1 && content != null) {
            // Profile and account are saved before onLoginSuccess, so stored credentials exist by
            // the time the callback runs.
            LoginPrefDao.updateUserProfile(activity, userType, content)
            LoginPrefDao.saveAccount(activity, username, password, userType)

            val loginAccount = content.optString("LOGIN_ACCOUNT")
            // trackSDKRegister fires for a registration, or when isFirstPlayAccount is false for
            // the returned account; in both cases the account is then recorded with
            // saveFirstPlayAccount.
            val firstPlayAccount = LoginPrefDao.isFirstPlayAccount(activity, loginAccount)
            if (isRegister || !firstPlayAccount) {
                RiverDataMonitor.getInstance().trackSDKRegister(userType)
                LoginPrefDao.saveFirstPlayAccount(activity, loginAccount)
            }

            onLoginSuccess(userType, message, content, callback)
        } else {
            handleServerError(
                activity,
                userType,
                showLoginViewIfNeeded,
                isRegister,
                0,
                message,
                content,
                callback
            )
        }
    }

    /**
     * Failures are tracked first, then a ban cuts the rest short; otherwise the login view, a
     * plain onFailure or the Facebook error path is chosen. A failed Facebook-type automatic login
     * never reaches handleFacebookError, because its showLoginViewIfNeeded is true and routes it
     * to the toast and view.
     */
    private fun handleServerError(
        activity: Activity,
        userType: UserType,
        showLoginViewIfNeeded: Boolean,
        isRegister: Boolean,
        code: Int,
        msg: String,
        data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        trackLoginResult(userType, isRegister, msg)

        // handleAccountBan answers the caller itself when it returns true, so nothing below may
        // run after it.
        if (handleAccountBan(activity, showLoginViewIfNeeded, msg, data, callback)) {
            return
        }

        if (showLoginViewIfNeeded) {
            ToastUtil.toastByData(activity, msg)
            presentLoginView(activity)
        } else if (data == null) {
            callback.onFailure(code, msg)
        } else {
            when (userType) {
                UserType.FACEBOOK_TYPE -> {
                    val errorCode = data.optString("ERROR_CODE")
                    handleFacebookError(activity, errorCode, msg, callback)
                }
                else -> callback.onFailure(code, msg)
            }
        }
    }

    /**
     * A registration failure is tracked once; a login failure is tracked twice, once plainly and
     * once tagged request_login_api, each with 10002 and the server message.
     */
    private fun trackLoginResult(userType: UserType, fromRegister: Boolean, msg: String) {
        if (fromRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10002, msg)
        }
    }

    /**
     * Flattens server data into string params; optString yields an empty string for a missing key,
     * so every listed key is present. sign carries GAME_TOKEN, while is_upgrade and upgrade_name
     * come from IS_BINDING and BINDING_USER.
     */
    private fun onLoginSuccess(userType: UserType, msg: String, data: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        val params = HashMap<String, String>(32)
        params["userType"] = userType.toString()
        params["msg"] = msg

        val id = data.optString("ID")
        params["userId"] = id
        params["loginAccount"] = data.optString("LOGIN_ACCOUNT")
        params["sign"] = data.optString("GAME_TOKEN")
        params["timeStamp"] = data.optString("TIMESTAMP")
        params["device"] = SDKInformation.getInstance().deviceId
        params["gameCode"] = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        params["channelId"] = SDKInformation.getInstance().sdkBundle.getStringData("RiverSDK.PublishPlatform")
        params["remark"] = data.optString("REMARK")

        params["accountBan"] = data.optString("ACCOUNT_BAN")
        params["banStartDate"] = data.optString("BAN_START_DATE")
        params["banReason"] = data.optString("BAN_REASON")
        params["is_upgrade"] = data.optString("IS_BINDING")
        params["upgrade_name"] = data.optString("BINDING_USER")
        params["fromPreRegister"] = UserInfoStore.getInstance().checkFirstLoginUid(id).toString()

        callback.onSuccess(1, params)
    }

    /**
     * Works on a result map such as the one onLoginSuccess builds; the dialog needs accountBan
     * exactly "1" and a non-empty banStartDate, which the cast below relies on.
     */
    fun showAccountBanWarning(activity: Activity, params: Map<String, String>) {
        val banStartDate = params["banStartDate"]
        // 账户被ban
        if ("1" == params["accountBan"] && !TextUtils.isEmpty(banStartDate)) {
            // Only game code "mus" gets the named dialog layout; every other code passes null.
            val dialogName = if (SDKInformation.getInstance().configMap["GAMECODE"] == "mus") {
                "a1_mus_dialog"
            } else {
                null
            }
            // A fresh LoginPresenterImpl is created for each dialog shown.
            val impl = LoginPresenterImpl()
            AccountWarnDialog(activity, banStartDate as String, dialogName, impl).show()
        }
    }

    /**
     * Returns true after answering when data has ACCOUNT_BAN "1". Ban fields plus msg are packed
     * into one JSON string, passed either to the login view as ACCOUNT_BAN_INFO or as the
     * onFailure message with accountBanErrorCode, so receivers must parse it. Example: a banned
     * reply with showLoginViewIfNeeded false yields onFailure(-50002, "{\"BAN_START_DATE\":...}").
     */
    private fun handleAccountBan(
        activity: Activity,
        showLoginViewIfNeeded: Boolean,
        msg: String,
        data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>
    ): Boolean {
        if (data == null || "1" != data.optString("ACCOUNT_BAN")) {
            return false
        }

        val map = JSONObject()
        map.put("BAN_START_DATE", data.optString("BAN_START_DATE"))
        map.put("BAN_REASON", data.optString("BAN_REASON"))
        map.put("LOGIN_ACCOUNT", data.optString("LOGIN_ACCOUNT"))
        map.put("msg", msg)

        if (showLoginViewIfNeeded) {
            val bundle = Bundle(4).apply{
                putString("ACCOUNT_BAN_INFO", map.toString())
            }
            presentLoginView(activity, bundle)
        } else {
            callback.onFailure(accountBanErrorCode, map.toString())
        }
        return true
    }

    /**
     * IS_BINDING 0, or a missing value since optInt then gives 0, marks the user unbound and
     * yields onFailure 90001; any other number marks bound, stores BINDING_USER and returns the
     * data with 90000. A reply without data, or a null reply, gives onFailure 0.
     */
    private fun onBindStatusResult(result: JSONObject?, callback: ResultCallback2<JSONObject?>) {
        if (result != null) {
            val message = result.optString("msg")
            val content = result.optJSONObject("data")
            if (content != null) {
                val bindStatus = content.optInt("IS_BINDING")
                LogHelper.i(logTag, "upgradeAccount bindStatus:$bindStatus")
                if (bindStatus == 0) {
                    UserInfoStore.getInstance().setBound(false)
                    callback.onFailure(90001, message)
                } else {
                    UserInfoStore.getInstance().setBound(true)
                    UserInfoStore.getInstance().setBindingUser(content.optString("BINDING_USER"))
                    callback.onSuccess(90000, content)
                }
            } else {
                callback.onFailure(0, message)
            }
        } else {
            callback.onFailure(0, "")
        }
    }

    /**
     * Shared path for all signed login and register requests: tracking runs before the coroutine,
     * the POST and reply handling run on the main dispatcher, and any throwable, a null reply at
     * the non-null assertion included, goes to showLoginError.
     */
    private fun requestLogin(
        activity: Activity,
        url: String,
        requestBundle: Bundle,
        userType: UserType,
        showLoginViewIfNeeded: Boolean,
        callback: ResultCallback2<Map<String, String>>,
        isRegister: Boolean,
        username: String?,
        password: String?
    ) {
        trackLoginRequest(userType)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestEntity = RequestEntity.obtain(requestBundle)
                val serverRes = RequestServerApi.postRequestServer(activity, url, requestEntity)
                handleServerReturnSuccess(activity, showLoginViewIfNeeded, isRegister, userType, username, password, serverRes!!, callback)
            } catch (e: Throwable) {
                // A throwable may carry no message, so toString() supplies its class name text
                // instead.
                val errorMessage = e.message ?: e.toString()
                LogHelper.e(logTag, "login requestNetError[$url] error=$errorMessage")
                showLoginError(activity, showLoginViewIfNeeded, errorMessage, callback)
            }
        }
    }

    /**
     * Wraps the caller's callback on the Facebook error path: errors and failures pass through
     * unchanged, while the success that clearLoginState reports becomes onFailure(0, ""), so the
     * original login is still reported as failed.
     */
    class FacebookFallbackCallback constructor(
        private val activity: Activity,
        private val callback: ResultCallback2<Map<String, String>>
    ) : ResultCallback2<Map<String, String>> {

        override fun onError(statusCode: Int, msg: String) {
            callback.onError(statusCode, msg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            callback.onFailure(statusCode, errorMsg)
        }

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            callback.onFailure(0, "")
        }
    }
}
