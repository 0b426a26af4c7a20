/*
 * Stores login state in SharedPreferences through SpUtils. It overrides the base cache's four bool
 * and string accessors, so every key written here goes to one preferences file, while first-play
 * accounts live in a second file. Passwords are encrypted on write and decrypted on read, so
 * callers pass in and get back plain text. saveAccount ties together the credential, user type and
 * auto-login writes. Privacy, record and float-view settings are simple values whose defaults are
 * chosen when they are read.
 */
package com.lanrato.riversdk.logindao

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonHolder
import com.lanrato.riversdk.common.utils.SpUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.util.CryptoHelper
import com.lanrato.riversdk.login3.AppsCache

object LoginPrefDao: AppsCache() {
    private const val TAG = "GM99LoginDao"
    private const val PREF_FILE_NAME = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME"
    private const val FIRST_PLAY_PREF_FILE = "RIVERSDK_GM99_FIRST_PLAY_PREF_FILE"

    /**
     * 保存是否用户已经同意隐私政策
     */
    fun setAgreePrivacy(context: Context?, privacyStatus: Boolean) {
        setBool(context, "PREF_IS_AGREE_PRIVACY", privacyStatus)
    }

    /**
     * 保存用户是否已经向前显示过隐私政策弹框
     * @param context 上下文
     */
    fun setShowPrivacy(context: Context, isShowPrivacy: Boolean) {
        setBool(context, "PREF_IS_SHOW_PRIVACY", isShowPrivacy)
    }

    /**
     *  设置是否保留账号密码
     */
    fun setRecordUserInfo(context: Context, isRecord: Boolean) {
        setBool(context, "RECORD_RECORD_USER_INFO", isRecord)
    }

    /**
     * 是否保留账号密码
     * @param context 上下文
     */
    fun isRecordUserInfo(context: Context): Boolean {
        // Defaults to true, so credentials are recorded until setRecordUserInfo(false) is saved.
        return getBool(context, "RECORD_RECORD_USER_INFO", true)
    }

    /**
     * 保存Float view url地址
     */
    fun setFloatViewUrl(context: Context, url: String) {
        setString(context, "PREF_FLOAT_VIEW_URL", url)
    }

    /**
     *  获取Float view url地址
     */
    fun getFloatViewUrl(context: Context): String {
        return getString(context, "PREF_FLOAT_VIEW_URL", "")
    }

    /**
     * 加密处理密码
     */
    override fun setPassword(context: Context?, pwd: String?) {
        // An empty or null password skips encryption and is stored as given, which is how
        // clearSavedLogin blanks it.
        var password = pwd
        if (StringUtils.isNotEmpty(pwd)) {
            password = CryptoHelper.getInstance().encrypt(pwd)
        }
        super.setPassword(context, password)
    }

    /**
     * 解密密码并返回
     */
    override fun getPassword(context: Context?): String {
        // Only a non-empty stored value is decrypted; an empty one comes back unchanged.
        var password = super.getPassword(context)
        if (StringUtils.isNotEmpty(password)) {
            password = CryptoHelper.getInstance().decrypt(password)
        }
        return password
    }

    /**
     * 记录首次游戏的账号，以逗号分隔保存
     */
    fun saveFirstPlayAccount(context: Context?, loginAccount: String) {
        // An empty account is never recorded.
        if (StringUtils.isEmpty(loginAccount)) {
            return
        }
        // The list is stored with a comma before each account, e.g. ",a,b". Appending a comma and
        // searching for ",b," matches whole entries only, so "b" is not found inside ",ab,". A
        // repeated account returns early. Adding c to ",a,b" stores ",a,b,c", and the first
        // account ever saved is stored as ",a".
        var firstPlayAccounts = SpUtils.get(context, FIRST_PLAY_PREF_FILE, "PREF_FIRST_PLAY", "")
        if (StringUtils.isNotEmpty(firstPlayAccounts)) {
            if ((firstPlayAccounts!! + ",").contains(",$loginAccount,")) {
                return
            }
            firstPlayAccounts += "," + loginAccount
        } else {
            firstPlayAccounts = "," + loginAccount
        }
        SpUtils.put(context, FIRST_PLAY_PREF_FILE, "PREF_FIRST_PLAY", firstPlayAccounts)
    }

    fun isFirstPlayAccount(context: Context?, loginAccount: String): Boolean {
        if (StringUtils.isEmpty(loginAccount)) {
            return false
        }
        val firstPlayAccounts = SpUtils.get(context, FIRST_PLAY_PREF_FILE, "PREF_FIRST_PLAY", "")
        // Uses the same comma-wrapped match as saveFirstPlayAccount; an empty account or a missing
        // list gives false.
        return firstPlayAccounts?.let { ("$it,").contains(",$loginAccount,") } ?: false
    }

    override fun saveAccount(context: Context, username: String?, pwd: String?, userType: UserType) {
        if (userType == UserType.NORMAL_TYPE) {
            // Credentials are saved only for NORMAL_TYPE, with both fields non-empty and recording
            // enabled. setPassword encrypts pwd itself, so the raw value is passed to it.
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd) && isRecordUserInfo(context)) {
                setUsername(context, username)
                setPassword(context, pwd)
                // The account list keeps the password encrypted too, as setPassword does.
                saveAccountToList(context, username, CryptoHelper.getInstance().encrypt(pwd))
            }
        }
        // The user type and the auto-logon flag are written for every login type, even when no
        // credentials were saved.
        setUserType(context, userType)
        setAutoLogonFlag(context, true)
    }

    /**
     * 保存Float view functionInfo model json值
     */
    fun setFloatViewFunInfo(context: Context?, functionInfo: FunctionInfo?) {
        // A null functionInfo stores an empty string, which getFloatViewFunInfo reads back as
        // null.
        functionInfo?.let {
            val funJsonInfo = GsonHolder.getGson().toJson(functionInfo)
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO", funJsonInfo)
        } ?: let {
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO", "")
        }
    }

    /**
     * 获取Float view function info json值
     * @return 反回 FunctionInfo
     */
    fun getFloatViewFunInfo(context: Context?): FunctionInfo? {
        val functionalJson: String = getString(context, "PREF_FLOAT_VIEW_FUN_INFO", "")
        if (StringUtils.isEmpty(functionalJson)) {
            return null
        }
        // Malformed JSON is logged and yields null instead of throwing.
        try {
            val funInfo = GsonHolder.getGson().fromJson(functionalJson, FunctionInfo::class.java)
            return funInfo
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG,  "getFloatViewFunInfo error:$e")
        }
        return null
    }

    /**
     * getBool的轻量封装
     */
    override fun getBool(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        // These four overrides send the base accessors to PREF_FILE_NAME.
        return SpUtils.get(context, PREF_FILE_NAME, key, defaultValue)
    }

    /**
     * getString的轻量封装
     */
    override fun getString(context: Context?, key: String?, defaultValue: String?): String {
        // A null stored value becomes an empty string, so the return is never null.
        return SpUtils.get(context, PREF_FILE_NAME, key, defaultValue) ?: ""
    }

    /**
     * setBool的轻量封装
     */
    override fun setBool(context: Context?, key: String?, value: Boolean) {
        SpUtils.put(context, PREF_FILE_NAME, key, value)
    }

    /**
     * setString的轻量封装
     */
    override fun setString(context: Context?, key: String?, value: String?) {
        SpUtils.put(context, PREF_FILE_NAME, key, value)
    }

    /**
     * 是否显示过隐私政策
     */
    fun isShowPrivacy(context: Context?): Boolean {
        // Both privacy flags default to false until they are set.
        return getBool(context, "PREF_IS_SHOW_PRIVACY", false)
    }

    /**
     * 是否已经同意隐私政策
     */
    fun isAgreePrivacy(context: Context?): Boolean {
        return getBool(context, "PREF_IS_AGREE_PRIVACY", false)
    }
}
