/*
 * Runs the SDK's login screen as an IView and sends each user action to one LoginPresenterImpl.
 * The constructor reads optional bundle flags, inflates a layout looked up by name, and registers
 * this object as the click and text listener for every widget. It then refills the last username
 * and password when remembering is on, and shows privacy and ban dialogs. Text edits turn the
 * login button on or off, and a popup of saved accounts can fill both fields. Lifecycle callbacks
 * are forwarded to the presenter; they also flip `foreground`, which the cutout inset listener
 * checks, and onStop saves the remember choice.
 */
package com.lanrato.riversdk.gm99.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.gm99.login.adapter.AccountListAdapter
import com.lanrato.riversdk.login2.LoginPresenterImpl

import org.json.JSONObject

/**
 * Login view that is its own click, text-change and list-item listener, so onClick and onItemClick
 * pick the action by comparing the source view or position.
 */
class GM99LoginView constructor(
    activity: Activity,
    bundle: Bundle?
) : IView(activity), AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "GM99LoginView"
    }

    /**
     * With no bundle, the close button stays visible and no ban dialog is shown.
     */
    constructor(activity: Activity) : this(activity, null)

    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText

    private lateinit var btnLogin: Button
    private lateinit var btnOpenRegister: Button
    private lateinit var ivClose: ImageView
    private lateinit var ivAccountList: ImageView
    private lateinit var ivQuestion: ImageView

    private lateinit var tvFB: TextView
    private lateinit var tvGoogle: TextView
    private lateinit var tvDirect: TextView
    private lateinit var ivLogo: ImageView
    private lateinit var ivRecord: ImageView
    private lateinit var tvRecordInfo: TextView

    /**
     * Saved-account popup, built on the first tap of ivAccountList. It stays null when no account
     * list was loaded.
     */
    private var aListView: PopupWindow? = null
    /**
     * Filled once by initLocalData. The popup adapter, the delete callback and onItemClick all
     * index into this same list.
     */
    private var mAccountList: MutableList<UserInfo>? = null

    /**
     * Counts logo taps toward the sixth tap, then starts again from 0.
     */
    private var clickLogoTime = 0
    /**
     * Tracks whether the account popup is showing. showAccountList sets it, and the popup's
     * dismiss listener clears it.
     */
    private var isShowAList = false
    /**
     * True between onCreate/onResume and onPause/onDestroy. The inset listener changes margins
     * only while it is true.
     */
    private var foreground = false

    /**
     * Remember-account flag. It is loaded in init, toggled by ivRecord/tvRecordInfo or the
     * register dialog, and written back in onStop.
     */
    private var isRecord = true
    private val presenter = LoginPresenterImpl()
    private var llInputContainer: LinearLayout? = null
    /**
     * From the IS_CLOSE extra. When true, the close button is made INVISIBLE, so it keeps its
     * layout space but cannot be seen.
     */
    private var mIsClose = false
    /**
     * JSON text from the ACCOUNT_BAN_INFO extra. An empty value means no ban dialog.
     */
    private var accountBanInfo: String? = null

    init {
        if (bundle != null) {
            mIsClose = bundle.getBoolean("IS_CLOSE", false)
            accountBanInfo = bundle.getString("ACCOUNT_BAN_INFO", "")
        }
        // The layout must be inflated into this view before any findViewById below, because every
        // widget field is looked up from it.
        inflate(
            mActivity,
            ResourceUtils.getLayoutId(mActivity, "a1_sdk_activity_login"),
            this
        )
        llInputContainer =
            findViewById<LinearLayout>(ResourceUtils.getResourceId(mActivity, "llInputContainer"))

        etAccount = findViewById<EditText>(ResourceUtils.getResourceId(mActivity, "etAccount"))
        etPassword = findViewById<EditText>(ResourceUtils.getResourceId(mActivity, "etPassword"))
        // The typeface is reset after the password input type is set, so the field keeps the
        // default font instead of the one that input type can switch to.
        etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        etPassword.typeface = Typeface.DEFAULT
        btnLogin = findViewById<Button>(ResourceUtils.getResourceId(mActivity, "btnLogin"))
        btnOpenRegister =
            findViewById<Button>(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"))
        ivClose = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivClose"))

        ivAccountList =
            findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivAccountList"))
        ivQuestion = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivQuestion"))

        tvFB = findViewById<TextView>(ResourceUtils.getResourceId(mActivity, "tvFB"))
        tvGoogle = findViewById<TextView>(ResourceUtils.getResourceId(mActivity, "tvGoogle"))
        // tvDirect is bound to the "tvGuest" view and starts the anonymous login type.
        tvDirect = findViewById<TextView>(ResourceUtils.getResourceId(mActivity, "tvGuest"))
        ivLogo = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"))
        ivRecord = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivRecord"))
        tvRecordInfo = findViewById<TextView>(ResourceUtils.getResourceId(mActivity, "tvRecordInfo"))
        // The text listeners added here are removed in onStop and added again in onRestart, so
        // each field has one registration at a time.
        etAccount.addTextChangedListener(this)
        etPassword.addTextChangedListener(this)
        btnLogin.setOnClickListener(this)
        btnOpenRegister.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivAccountList.setOnClickListener(this)
        ivQuestion.setOnClickListener(this)
        tvFB.setOnClickListener(this)
        tvGoogle.setOnClickListener(this)
        tvDirect.setOnClickListener(this)
        ivLogo.setOnClickListener(this)
        ivRecord.setOnClickListener(this)
        tvRecordInfo.setOnClickListener(this)
        // The long-press result from presenter.enableLog is returned as the consumed flag. A true
        // result stops the normal click, and its logo-tap count, from following.
        ivLogo.setOnLongClickListener {
            return@setOnLongClickListener presenter.enableLog(mActivity)
        }
        if (mIsClose) {
            ivClose.visibility = View.INVISIBLE
        }
        isRecord = presenter.isRecordUserInfo(mActivity)
        ivRecord.isSelected = isRecord

        // The login button starts enabled only if remembering is on and both the stored username
        // and password are non-empty. Otherwise it starts disabled.
        var canLogin = false
        if (isRecord) {
            val userInfo = presenter.getUserInfo(mActivity)
            val username = userInfo.username
            val pwd = userInfo.pwd
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd)) {
                etAccount.setText(username)
                etPassword.setText(pwd)
                canLogin = true
            }
        }
        updateLoginBtnState(canLogin)
        adjustBounds()
        initLocalData()
        presenter.showPrivacy(mActivity)
        showAccountBanDialogIfNeed(mActivity, accountBanInfo)
    }

    /**
     * Only on API 28 and later. In landscape, the input container gets a right margin equal to the
     * cutout's right safe inset. In portrait, the close button is pushed down by the top safe
     * inset; for example, a safeInsetTop of 80 px becomes an 80 px topMargin.
     */
    private fun adjustBounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOnApplyWindowInsetsListener { view, windowInsets ->
                val cutout = windowInsets.displayCutout
                if (cutout != null && foreground) {
                    if (!DisPlayUtil.isScreenPortrait(mActivity)) {
                        // The safe cast skips the margin change when the container's params are
                        // not LinearLayout params.
                        val layoutParams = llInputContainer?.layoutParams as? LinearLayout.LayoutParams
                        layoutParams?.rightMargin = cutout.safeInsetRight
                        llInputContainer?.layoutParams = layoutParams
                    } else {
                        val lp = ivClose.layoutParams as LinearLayout.LayoutParams
                        lp.topMargin = cutout.safeInsetTop
                        ivClose.layoutParams = lp
                    }
                }
                // The system window insets are consumed, so child views do not apply them again.
                return@setOnApplyWindowInsetsListener windowInsets.consumeSystemWindowInsets()
            }
        }
    }

    private fun initLocalData() {
        mAccountList = presenter.getUserInfoList(activity)
        // The dropdown arrow is hidden unless at least two accounts are saved. With one saved
        // account, the list is never offered.
        if (null == mAccountList || mAccountList!!.size < 2) {
            ivAccountList.visibility = View.GONE
        }
    }

    /**
     * Returns null when there is no account list. The popup takes its width from the account
     * field's parent at build time, has a fixed 300 px height and is focusable.
     */
    private fun initPopWindow(): PopupWindow? {
        if (mAccountList == null) return null
        val aPopWindow = PopupWindow(
            etAccount, etAccount.parent.let { (it as View).width }, 300, true
        )
        val rootView = LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "a1_sdk_pop_account_list"), null)
        val lvAccountList =
            rootView.findViewById<ListView>(ResourceUtils.getResourceId(mActivity, "lvAccountList"))

        /**
         * 历史账号回调
         */
        val callback = object : AccountListAdapter.AccountListCallback {
            override fun delete(position: Int) {
                presenter.saveLoginAccount(mActivity, mAccountList!![position].username)
            }

            // Called when the list has been emptied. It clears both fields, hides the arrow,
            // clears the saved login and closes the popup.
            override fun empty() {
                etAccount.setText("")
                etPassword.setText("")
                ivAccountList.visibility = View.GONE
                presenter.clearSavedLogin(mActivity)
                aPopWindow.dismiss()
            }
        }
        lvAccountList.adapter = AccountListAdapter(mActivity, mAccountList!!, callback)
        lvAccountList.onItemClickListener = this
        aPopWindow.contentView = rootView
        aPopWindow.isTouchable = true
        // PopupWindow needs a background drawable on older platforms to close on outside touches.
        aPopWindow.setBackgroundDrawable(BitmapDrawable())
        // Resets the flag however the popup closes, such as an outside touch or picking an item.
        aPopWindow.setOnDismissListener { isShowAList = false }
        return aPopWindow
    }

    /**
     * Null or empty input does nothing. Missing keys come back as "" from optString, and text that
     * is not a JSON object throws JSONException from the JSONObject constructor.
     */
    private fun showAccountBanDialogIfNeed(activity: Activity, accountBanInfoStr: String?) {
        if (!TextUtils.isEmpty(accountBanInfoStr)) {
            val jsonObject = JSONObject(accountBanInfoStr)
            val banReason = jsonObject.optString("BAN_REASON")
            val banStartDate = jsonObject.optString("BAN_START_DATE")
            val loginAccount = jsonObject.optString("LOGIN_ACCOUNT")
            val accountBanInfo = AccountBanInfo(banStartDate, banReason, loginAccount)
            presenter.showAccountBan(activity, accountBanInfo)
        }
    }

    private fun showAccountList() {
        // The popup is built once and reused. isShowAList follows whether it is showing; each tap
        // opens it 30 px below ivAccount or dismisses it.
        if (aListView == null) aListView = initPopWindow()
        aListView?.apply {
            if (!isShowAList) {
                showAsDropDown(
                    findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount")), 0, 30
                )
            } else {
                dismiss()
            }
            // The flag is read back from isShowing after the show or dismiss call.
            isShowAList = isShowing
        }
    }

    /**
     * A disabled button is also drawn at 30% alpha.
     */
    private fun updateLoginBtnState(aIsLoginClickable: Boolean) {
        if (aIsLoginClickable) {
            btnLogin.isEnabled = true
            btnLogin.alpha = 1f
        } else {
            btnLogin.isEnabled = false
            btnLogin.alpha = 0.3f
        }
    }

    /**
     * Ignores which field changed and checks both trimmed values. For example, a password of only
     * spaces keeps the button disabled.
     */
    override fun afterTextChanged(s: Editable) {
        val username = etAccount.text.toString().trim()
        val pwd = etPassword.text.toString().trim()
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd)) {
            updateLoginBtnState(true)
        } else {
            updateLoginBtnState(false)
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Back is handled the same way as the close button: the login is cancelled.
     */
    override fun onBackPressed() {
        presenter.cancelLogin(activity)
    }

    override fun onClick(v: View) {
        // The click is tracked before any branch runs, including the Google branch, which only
        // logs.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            btnLogin -> {
                LogHelper.i(TAG, "NORMAL LOGIN")
                val accountName = etAccount.text.toString().trim()
                val accountPassword = etPassword.text.toString().trim()
                // Both values are trimmed first, so leading and trailing spaces in the password
                // are not sent.
                val bundle = Bundle(4)
                bundle.putString("USER_NAME", accountName)
                bundle.putString("PASSWORD", accountPassword)
                presenter.loginWithParams(activity, UserType.NORMAL_TYPE, bundle)
            }
            btnOpenRegister -> {
                LogHelper.i(TAG, "REGISTER")
                // Response 0 takes the dialog's remember choice (default true) and updates the
                // checkbox. Response 1 cancels the login, and other values are ignored.
                presenter.showRegisterDialog(activity, isRecord) { responseType, aBundle ->
                    when (responseType) {
                        0 -> {
                            isRecord = aBundle.getBoolean("isRecord", true)
                            ivRecord.isSelected = isRecord
                        }
                        1 -> {
                            presenter.cancelLogin(mActivity)
                        }
                    }
                }
            }
            tvFB -> {
                LogHelper.i(TAG, "FACEBOOK LOGIN")
                presenter.loginWithParams(activity, UserType.FACEBOOK_TYPE, null)
            }
            tvGoogle -> {
                LogHelper.i(TAG, "GOOGLE LOGIN")
            }
            tvDirect -> {
                LogHelper.i(TAG, "ANYNOMOUS LOGIN")
                presenter.loginWithParams(activity, UserType.ANYNOMOUS_TYPE, null)
            }
            ivClose -> {
                LogHelper.i(TAG, "close activity[$activity]")
                presenter.cancelLogin(activity)
            }
            ivAccountList -> {
                showAccountList()
            }
            ivQuestion -> {
                LogHelper.i(TAG, "FORGET PASSWORD")
                presenter.openFindPassword(activity)
            }
            // The icon and its label both toggle the flag. It is not saved until onStop.
            ivRecord, tvRecordInfo -> {
                LogHelper.i(TAG, "REMEMBER ACCOUNT PASSWORD")
                isRecord = !isRecord
                ivRecord.isSelected = isRecord
            }
            ivLogo -> {
                LogHelper.i(TAG, "LOGO")
                clickLogoTime++
                if (clickLogoTime == 6) {
                    presenter.setLogMode(activity)
                    clickLogoTime = 0
                }
            }
        }
    }

    override fun onCreate(activity: Activity) {
        foreground = true
        presenter.onCreate(activity)
    }

    override fun onDestroy(activity: Activity) {
        foreground = false
        presenter.onDestroy(activity)
    }

    /**
     * Fills both fields from the same saved entry. The setText calls run afterTextChanged, so the
     * button is enabled when both values are non-empty.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        mAccountList?.let {
            aListView?.dismiss()
            etAccount.setText(it[position].username)
            etPassword.setText(it[position].pwd)
        }
    }

    override fun onPause(activity: Activity) {
        foreground = false
        presenter.onPause(activity)
    }

    /**
     * Adds back the text listeners that onStop removed.
     */
    override fun onRestart(activity: Activity) {
        etAccount.addTextChangedListener(this)
        etPassword.addTextChangedListener(this)
        presenter.onRestart(activity)
    }

    override fun onResume(activity: Activity) {
        foreground = true
        presenter.onResume(activity)
    }

    override fun onStart(activity: Activity) {
        presenter.onStart(activity)
    }

    /**
     * Saves the remember flag. When it is off, the saved login and login cache are cleared too.
     * The text listeners are then detached until onRestart.
     */
    override fun onStop(activity: Activity) {
        presenter.onStop(activity)
        presenter.setRecordState(activity, isRecord)
        if (!isRecord) {
            presenter.clearSavedLogin(activity)
            presenter.clearLoginCache(activity)
        }
        etAccount.removeTextChangedListener(this)
        etPassword.removeTextChangedListener(this)
    }
}
