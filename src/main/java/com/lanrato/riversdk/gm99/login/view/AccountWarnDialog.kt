/*
 * Shows a warning dialog whose message embeds a date highlighted in red. A caller may pass its own
 * layout name, otherwise the default layout is used, and either layout must provide tv_content,
 * btn_confirm and btn_connect_service. Confirm closes the dialog and the service button opens the
 * FAQ through the presenter. Neither back nor outside touches close it.
 */
package com.lanrato.riversdk.gm99.login.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.TextView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.login2.LoginPresenterBase

class AccountWarnDialog(context: Context,date:String,gameResLayout:String?, private val presenter: LoginPresenterBase) : BaseDialog(context) {

    private var defaultLayoutRes = "a1_sdk_dialog_account_warn"
    private lateinit var tvContent:TextView
    private lateinit var btnConfirm:TextView
    private lateinit var btnConnectService:TextView
    init {
        // When StringUtils.isEmpty accepts gameResLayout the default name stays; otherwise the
        // cast to String takes the caller's layout.
        defaultLayoutRes = if(StringUtils.isEmpty(gameResLayout)) defaultLayoutRes else gameResLayout as String
        setBackgroundAlpha(0.4f)
        val contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,defaultLayoutRes),null)
        setContentView(contentView)
        tvContent = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_content"))
        btnConfirm = contentView.findViewById(ResourceUtils.getResourceId(context,"btn_confirm"))
        btnConnectService = contentView.findViewById(ResourceUtils.getResourceId(context,"btn_connect_service"))

        // highlight the date inside the warning text
        val content = ResourceUtils.getString(this.getContext(),"a1_sdk_account_warn_content",date)
        // The date is formatted into the message and then searched for, so the span covers the
        // first place it appears.
        val startIndex = content.indexOf(date)
        val length = date.length
        val spannableString =  SpannableString(content)
        val colorSpan = ForegroundColorSpan(Color.RED)
        spannableString.setSpan(colorSpan,startIndex,startIndex+length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = spannableString
        btnConfirm.setOnClickListener {
            dismiss()
        }
        btnConnectService.setOnClickListener {
            presenter.openFaq(ownerActivity)
        }
        fullScreen()
        // With the next line, back presses and outside touches are ignored, so only the two
        // buttons lead out of the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
