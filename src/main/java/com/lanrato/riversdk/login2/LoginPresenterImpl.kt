/*
 * Implements the login presenter by delegating its work. Stored credentials and the record and
 * privacy flags go to LoginPrefDao, web pages open through WebViewLauncher, and the login itself
 * and activity results go to the aliased GM99 login manager. Cancel and both success paths take
 * the LOGIN callback out of SDKCallbackInstance with unregister, then report to it. Failures go to
 * the aliased error handler instead. The presenter keeps no state of its own.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.callback.ActionCallback
import com.lanrato.riversdk.core.callback.CallbackHelper
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.util.CryptoHelper
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.login.view.AccountBanDialog
import com.lanrato.riversdk.gm99.login.view.GM99RegisterDialog
import com.lanrato.riversdk.gm99.login.view.SafetyCertDialog
import com.lanrato.riversdk.gm99login.GM99LoginManager as LoginManager
import com.lanrato.riversdk.logindao.LoginPrefDao
import com.lanrato.riversdk.login5.LoginManager as LoginErrorHandler
import com.lanrato.riversdk.webview.WebViewLauncher

class LoginPresenterImpl: LoginPresenterBase() {

    /**
     * Unregisters the LOGIN callback, which removes it from SDKCallbackInstance, before reporting
     * to it. It then reports code -1 with the localized r1_user_cancel text and closes the
     * activity. The privacy dialog's cancel button also ends up here.
     */
    override fun cancelLogin(activity: Activity) {
        val callback = SDKCallbackInstance.getInstance().unregister(
            SDKCallbackInstance.SDKCallbackType.LOGIN
        )
        CallbackHelper.notifyError(
            -1,
            ResourceUtils.getString(activity, "r1_user_cancel"),
            callback
        )
        ActivityUtils.finishActivity(activity)
    }

    override fun openLoginWeb(activity: Activity) {
        WebViewLauncher.openWebView(activity, ServerUrls.privacyUrl, null)
    }

    /**
     * Uses the application context and writes the same mode value 1 that enableLog writes.
     */
    override fun setLogMode(context: Context) {
        LogHelper.saveLogMode(context.applicationContext, 1)
    }

    override fun openFindPassword(activity: Activity) {
        WebViewLauncher.openUrlWebView(activity, WebViewUtil.WebType.FIND_PWD, null)
    }

    override fun openSupportWeb(activity: Activity) {
        WebViewLauncher.openWebView(activity, ServerUrls.termsOfUseUrl, null)
    }

    /**
     * Every activity lifecycle hook from onCreate to onDestroy is a no-op in this presenter.
     */
    override fun onCreate(activity: Activity) {
    }

    override fun onStart(activity: Activity) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    /**
     * LoginPrefDao.getPassword decrypts a non-empty stored password, so the returned UserInfo
     * holds it in plain form.
     */
    override fun getUserInfo(context: Context): UserInfo {
        return UserInfo(LoginPrefDao.getUsername(context), LoginPrefDao.getPassword(context))
    }

    override fun getUserInfoList(context: Context): MutableList<UserInfo>? {
        // The list's passwords are decrypted; one saved before in plain text is read as it stands.
        return LoginPrefDao.getAccounts(context).mapTo(mutableListOf()) {
            UserInfo(it.username, CryptoHelper.getInstance().decrypt(it.pwd).ifEmpty { it.pwd })
        }
    }

    override fun setRecordState(context: Context, recordState: Boolean) {
        LoginPrefDao.setRecordUserInfo(context, recordState)
    }

    /**
     * Pass the plain password here, because LoginPrefDao.setPassword encrypts it before storing.
     */
    override fun saveUserInfo(context: Context, userInfo: UserInfo) {
        LoginPrefDao.setUsername(context, userInfo.username)
        LoginPrefDao.setPassword(context, userInfo.pwd)
    }

    /**
     * Does the same write as setLogMode, adds a debug log line and returns true unconditionally.
     */
    override fun enableLog(context: Context): Boolean {
        LogHelper.saveLogMode(context.applicationContext, 1)
        LogHelper.d(TAG, "成功开启log！")
        return true
    }

    /**
     * The consent dialog appears only when the show flag is set and consent is not yet stored. For
     * example, show=true with agree=false opens it, while show=false or agree=true does nothing.
     * Confirming saves the agreement, so later calls skip the dialog; cancelling calls
     * cancelLogin, which fails the pending login and closes the activity.
     */
    override fun showPrivacy(activity: Activity) {
        val isShowPrivacy = LoginPrefDao.isShowPrivacy(activity)
        val isAgreePrivacy = LoginPrefDao.isAgreePrivacy(activity)
        LogHelper.d(TAG, "showPrivacy isShowPrivacy=$isShowPrivacy isAgreePrivacy=$isAgreePrivacy")
        if (isShowPrivacy && !isAgreePrivacy) {
            val safetyCertDialog = SafetyCertDialog(activity, object : ConfirmCallback() {
                override fun onConfirm() {
                    LoginPrefDao.setAgreePrivacy(activity, true)
                }

                override fun onCancel() {
                    cancelLogin(activity)
                }
            })
            safetyCertDialog.show(ServerUrls.safetyCertUrl)
        }
    }

    /**
     * Empty strings pass through LoginPrefDao.setPassword without encryption, so both fields are
     * stored as empty. The saved account list is not touched.
     */
    override fun clearSavedLogin(context: Context) {
        LoginPrefDao.setUsername(context, "")
        LoginPrefDao.setPassword(context, "")
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LoginManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun showRegisterDialog(activity: Activity, isRecord: Boolean, iAction: ActionCallback) {
        val dialog = GM99RegisterDialog(activity, this, iAction)
        dialog.show(isRecord)
    }

    /**
     * Puts the banned account into UserInfoStore before the dialog opens, and hands the dialog
     * this presenter.
     */
    override fun showAccountBan(activity: Activity, accountBanInfo: AccountBanInfo) {
        UserInfoStore.getInstance().loginAccount = accountBanInfo.banAccount
        val dialog = AccountBanDialog(activity, accountBanInfo, this)

        dialog.show()
    }

    override fun clearLoginCache(context: Context) {
        LoginPrefDao.clearAccounts(context)
    }

    override fun saveLoginAccount(context: Context, loginAccount: String) {
        LoginPrefDao.removeAccount(context, loginAccount)
    }

    /**
     * A null activity opens nothing.
     */
    override fun openFaq(activity: Activity?) {
        activity?.let {
            WebViewLauncher.openSessionWebView(it, WebViewUtil.WebType.FAQ, null)
        }
    }

    override fun isRecordUserInfo(context: Context): Boolean {
        return LoginPrefDao.isRecordUserInfo(context)
    }

    /**
     * Only a NORMAL_TYPE login with a non-null bundle reads the credentials under KEY_USERNAME and
     * KEY_PASSWORD. Every other case passes null for both to doLoginAction.
     */
    override fun loginWithParams(activity: Activity, type: UserType, params: Bundle?) {
        val username = if (type == UserType.NORMAL_TYPE && params != null) {
            params[KEY_USERNAME] as String
        } else {
            null
        }
        val password = if (type == UserType.NORMAL_TYPE && params != null) {
            params[KEY_PASSWORD] as String
        } else {
            null
        }
        LoginManager.doLoginAction(activity, false, type, username, password, object: ResultCallback2<Map<String, String>>{
            // Finishes the activity first, then unregisters the LOGIN callback and hands it the
            // status code and result map.
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                ActivityUtils.finishActivity(activity)

                val callback = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN)
                callback.onResult(statusCode, params)
            }

            // onFailure and onError both reach the error handler, which receives the activity and
            // true.
            override fun onFailure(statusCode: Int, errorMsg: String) {
                onError(statusCode, errorMsg)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                LoginErrorHandler.onLoginError(activity, statusCode, errorMsg, true)
            }
        })
    }

    override fun loginWithAccount(activity: Activity, username: String, pwd: String) {
        // Handles results exactly as loginWithParams does: on success it finishes the activity and
        // reports to the unregistered LOGIN callback, and on failure it passes the error to the
        // error handler.
        LoginManager.doRegister(activity, username, pwd, object: ResultCallback2<Map<String, String>>{
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                ActivityUtils.finishActivity(activity)

                val callback = SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.LOGIN)
                callback.onResult(statusCode, params)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                onError(statusCode, errorMsg)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                LoginErrorHandler.onLoginError(activity, statusCode, errorMsg, true)
            }

        })
    }

    companion object{
        private const val TAG = "GM99LoginPresenterImpl"
    }
}
