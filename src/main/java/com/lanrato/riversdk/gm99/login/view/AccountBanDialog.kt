/*
 * Shows a dialog for a banned account, filling in the ban date and reason from an AccountBanInfo.
 * All setup happens in the init block: it inflates the layout, builds both texts and wires the two
 * buttons. The date follows a localized label and a full-width colon and is colored red, while the
 * reason uses the same label-and-colon form without color. Confirm only closes the dialog, and the
 * service button asks the presenter to open the FAQ for the owning activity.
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
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.login2.LoginPresenterBase

class AccountBanDialog(context: Context, private val banInfo: AccountBanInfo, val presenter: LoginPresenterBase) : BaseDialog(context) {

    private lateinit var tvContent:TextView
    private lateinit var tvDate:TextView
    private lateinit var tvReason:TextView
    private lateinit var btnConfirm:TextView
    private lateinit var btnConnectService:TextView

    init {
        setBackgroundAlpha(0.4f)
        // Touching outside does not close it, so the user has to choose one of the buttons.
        setCanceledOnTouchOutside(false)
        val contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"a1_sdk_dialog_account_ban"),null)
        setContentView(contentView)
        tvContent = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_content"))
        tvDate = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_date"))
        tvReason = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_reason"))
        val contentDate = StringBuilder(ResourceUtils.getString(context,"a1_sdk_account_ban_date"))
                .append("：").append(banInfo.date).toString()
        // indexOf locates the date after the label, so the red span covers only the date, e.g. a
        // 5-character label plus the colon places a 10-character date at 6 up to 16.
        val index = contentDate.indexOf(banInfo.date)
        val length = banInfo.date.length
        val spannableString = SpannableString(contentDate)
        val colorSpan = ForegroundColorSpan(Color.RED)
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the date uncolored.
        spannableString.setSpan(colorSpan,index,index+length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvDate.text = spannableString

        val contentReason = StringBuilder(ResourceUtils.getString(context,"a1_sdk_account_ban_reason"))
                .append("：").append(banInfo.reason).toString()
        tvReason.text = contentReason
        btnConfirm = contentView.findViewById(ResourceUtils.getResourceId(context,"btn_confirm"))
        btnConnectService = contentView.findViewById(ResourceUtils.getResourceId(context,"btn_connect_service"))
        btnConfirm.setOnClickListener {
            dismiss()
        }
        btnConnectService.setOnClickListener {
            presenter.openFaq(ownerActivity)
        }
    }
}
