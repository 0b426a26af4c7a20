/*
 * Declares the shared base for login presenters. It gives login and register from LoginPresenter
 * empty bodies, so subclasses need not implement them. It adds abstract hooks for account storage,
 * privacy and FAQ screens, the register and ban dialogs, and login by account or by parameters,
 * and it holds the Bundle keys used for the username and password.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.callback.ActionCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType

abstract class LoginPresenterBase: LoginPresenter {

    // 默认空实现
    override fun login(activity: Activity?, type: UserType?, username: String?, pwd: String?, callback: ResultCallback2<*>?) {
    }

    // 默认空实现
    override fun register(activity: Activity?, username: String?, pwd: String?, callback: ResultCallback2<*>?) {
    }

    abstract fun openFaq(activity: Activity?)

    abstract fun showAccountBan(activity: Activity, accountBanInfo: AccountBanInfo)

    abstract fun isRecordUserInfo(context: Context): Boolean

    abstract fun loginWithParams(activity: Activity, type: UserType, params: Bundle?)

    abstract fun loginWithAccount(activity: Activity, username: String, pwd: String)

    abstract fun showRegisterDialog(activity: Activity, isRecord: Boolean, iAction: ActionCallback)

    abstract fun clearLoginCache(context: Context)

    abstract fun saveLoginAccount(context: Context, loginAccount: String)

    /**
     * Declared nullable here; an override may narrow the return to non-null, as Kotlin allows.
     */
    abstract fun getUserInfo(context: Context): UserInfo?

    abstract fun setRecordState(context: Context, recordState: Boolean)

    abstract fun getUserInfoList(context: Context): MutableList<UserInfo>?

    abstract fun saveUserInfo(context: Context, userInfo: UserInfo)

    abstract fun setLogMode(context: Context)

    abstract fun enableLog(context: Context): Boolean

    abstract fun showPrivacy(activity: Activity)

    abstract fun clearSavedLogin(context: Context)

    /**
     * Bundle keys that LoginPresenterImpl.loginWithParams reads for a normal-type login.
     */
    companion object {
        const val KEY_USERNAME: String = "USER_NAME"
        const val KEY_PASSWORD: String = "PASSWORD"
    }
}
