/*
 * Runs a registration form in a dialog: an account field, two password fields, an agreement
 * checkbox, and a "record" checkbox whose state is reported to the caller. initView inflates the
 * layout and calls init, which binds every view and makes this dialog the text watcher and click
 * listener for them. Each edit reruns afterTextChanged, which enables the register button only
 * when all three fields are non-empty. A click on that button goes through register, which
 * validates the input and then hands the account and password to the presenter. Calls to
 * show(Boolean) and dismiss need init to have run first.
 */
package com.lanrato.riversdk.gm99.login.view

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.ActionCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IDialog
import com.lanrato.riversdk.login2.LoginPresenterBase

class GM99RegisterDialog(
    context: Context?,
    presenter: LoginPresenterBase,
    private val iAction: ActionCallback?
) : IDialog(context, presenter) {

    /**
     * Starts true to match ivAgree, which init preselects; only onClick flips it, and register
     * stops with a toast while it is false.
     */
    private var mIsAgree = true
    /**
     * Mirrors ivRecord's selected state. show replaces it with the caller's value, and each tap on
     * ivRecord or tvRecordInfo toggles it.
     */
    private var mIsRecord = true

    private lateinit var etRegisterAccount: EditText//注册帐号输入框
    private lateinit var etRegisterPassword: EditText//注册密码输入框
    private lateinit var etConfirmPassword: EditText//注册密码确认输入框
    private lateinit var ivAgree: ImageView//用户协议和隐私政策勾选图标
    private lateinit var tvService: TextView//用户协议
    private lateinit var tvPrivacy: TextView//隐私政策
    private lateinit var btnRegister: Button//注册按钮
    private lateinit var ivRecord: ImageView//记录勾选图标
    private lateinit var tvRecordInfo: TextView//记录说明

    /**
     * Checks run in order: agreement ticked, then all three trimmed fields non-empty, then the
     * passwords equal. The presenter is called only when all three pass. The empty check returns
     * without a toast because afterTextChanged already keeps the button disabled in that case.
     */
    private fun register(activity: Activity) {
        if (!mIsAgree) {
            ToastUtil.toastByResName(activity, "a1_dialog_agreement_text")
            return
        }
        val account = etRegisterAccount.text.toString().trim()
        val password = etRegisterPassword.text.toString().trim()
        val confirmPwd = etConfirmPassword.text.toString().trim()
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password) || StringUtils.isEmpty(
                confirmPwd
            )
        ) {
            return
        }
        // Example: password "abc1" with confirmation "abc2" fails here. Focus moves to the
        // confirmation field, a toast is shown, and the presenter is not called.
        if (!StringUtils.isEqual(password, confirmPwd)) {
            etConfirmPassword.requestFocus()
            ToastUtil.toastByResName(activity, "a1_sdk_error_cpasswd")
            return
        }
        //register
        val pl = (presenter as LoginPresenterBase)
        pl.loginWithAccount(activity, account, password)
    }

    /**
     * The Editable argument is ignored and all three fields are read again, so one watcher serves
     * every field. Trimming makes a field holding only "   " count as empty, which keeps the
     * button disabled and gray.
     */
    override fun afterTextChanged(s: Editable?) {
        val account = etRegisterAccount.text.toString().trim()
        val password = etRegisterPassword.text.toString().trim()
        val confirmPwd = etConfirmPassword.text.toString().trim()
        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(
                confirmPwd
            )
        ) {
            btnRegister.isEnabled = true
            btnRegister.setTextColor(mContext.resources.getColor(ResourceUtils.getColorId(mContext, "a1_orange")))
        } else {
            btnRegister.isEnabled = false
            btnRegister.setTextColor(mContext.resources.getColor(ResourceUtils.getColorId(mContext, "a1_gray")))
        }
    }

    /**
     * The keyboard is hidden only when one of the three fields holds focus. Each field's window
     * token is passed and focus is cleared before the dialog closes.
     */
    override fun dismiss() {
        if (etRegisterAccount.hasFocus() || etRegisterPassword.hasFocus() || etConfirmPassword.hasFocus()) {
            val mInputManager =
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mInputManager.hideSoftInputFromWindow(etRegisterAccount.windowToken, 0)
            mInputManager.hideSoftInputFromWindow(etRegisterPassword.windowToken, 0)
            mInputManager.hideSoftInputFromWindow(etConfirmPassword.windowToken, 0)
            etRegisterAccount.clearFocus()
            etRegisterPassword.clearFocus()
            etConfirmPassword.clearFocus()
        }
        super.dismiss()
    }

    /**
     * Every lateinit field is bound here by resource name. afterTextChanged, onClick, dismiss and
     * show(Boolean) would throw if they ran before this.
     */
    fun init(view: View) {
        //注册帐号
        etRegisterAccount = view.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterAccount"))
        //注册密码
        etRegisterPassword =
            view.findViewById(ResourceUtils.getResourceId(mContext, "etRegisterPassword"))
        // Setting the password variation can switch the field to a monospace face, so the default
        // typeface is restored right after it.
        etRegisterPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        etRegisterPassword.typeface = Typeface.DEFAULT
        //确认密码
        etConfirmPassword =
            view.findViewById(ResourceUtils.getResourceId(mContext, "etConfirmPassword"))
        etConfirmPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        etConfirmPassword.typeface = Typeface.DEFAULT
        //阅读并同意
        ivAgree = view.findViewById(ResourceUtils.getResourceId(mContext, "ivAgree"))
        //用户协议
        tvService = view.findViewById(ResourceUtils.getResourceId(mContext, "tvService"))
        //隐私政策
        tvPrivacy = view.findViewById(ResourceUtils.getResourceId(mContext, "tvPrivacy"))
        //注册
        btnRegister = view.findViewById(ResourceUtils.getResourceId(mContext, "btnRegister"))
        //记录勾选
        ivRecord = view.findViewById(ResourceUtils.getResourceId(mContext, "ivRecord"))
        tvRecordInfo = view.findViewById(ResourceUtils.getResourceId(mContext, "tvRecordInfo"))

        // Start state: the agreement is shown ticked to match mIsAgree, and the button stays
        // disabled and gray until all three fields hold text.
        ivAgree.isSelected = true
        btnRegister.isEnabled = false
        btnRegister.setTextColor(mContext.resources.getColor(ResourceUtils.getColorId(mContext, "a1_gray")))

        etRegisterAccount.addTextChangedListener(this)
        etRegisterPassword.addTextChangedListener(this)
        etConfirmPassword.addTextChangedListener(this)
        ivAgree.setOnClickListener(this)
        tvService.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        btnRegister.setOnClickListener(this)
        ivRecord.setOnClickListener(this)
        tvRecordInfo.setOnClickListener(this)
    }

    /**
     * init runs before setContentView so that every view is bound and has its listeners before the
     * content becomes visible.
     */
    override fun initView() {
        val view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_dialog_register"), null)
        init(view)
        setContentView(view)
        window?.setWindowAnimations(ResourceUtils.getStyleId(mContext, "a1_register_dialog_anim"))
    }

    /**
     * Every click is reported to RiverDataMonitor before it is dispatched by comparing the view id
     * with the bound views' ids.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v.id) {
            ivAgree.id -> {
                mIsAgree = !mIsAgree
                ivAgree.isSelected = mIsAgree
            }
            tvService.id -> presenter.openSupportWeb(mContext as Activity)
            tvPrivacy.id -> presenter.openLoginWeb(mContext as Activity)
            btnRegister.id -> register(mContext as Activity)
            ivRecord.id, tvRecordInfo.id -> {//切换记录勾选状态并通知回调
                mIsRecord = !mIsRecord
                ivRecord.isSelected = mIsRecord
                // Action code 0 carries the new state under the key "isRecord". When iAction is
                // null, only the local state changes.
                iAction?.onAction(
                    0,
                    Bundle().apply { putBoolean("isRecord", mIsRecord) })
            }
        }
    }

    /**
     * The record checkbox takes the caller's value before the dialog appears, so any earlier
     * toggle is discarded.
     */
    fun show(isRecord: Boolean) {
        mIsRecord = isRecord
        ivRecord.isSelected = isRecord
        super.show()
    }
}
