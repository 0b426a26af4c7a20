/*
 * Shows a notification-permission prompt with a title, body text, a confirm button, a close icon
 * and an optional icon, built from a NoticePermissionParams that NoticePermissionBuilder fills in.
 * The constructor inflates the layout and binds the views in initView, then copies whichever
 * params are set onto those views in initData. Confirm, close and back all end by reporting to the
 * params' ConfirmCallback: confirm calls onConfirm, while close and back call onCancel.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * <p>
 * 通知授权弹窗
 * </p>
 */
public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected Context mContext;

    protected TextView tvTitle;

    protected TextView tvContent;

    protected Button btnCommit;

    protected ImageView ivCancel;

    protected ImageView ivNoticeIcon;

    protected NoticePermissionDialog.NoticePermissionParams mParams;

    public NoticePermissionDialog(Context context, NoticePermissionDialog.NoticePermissionParams params) {
        super(context);
        // Taps outside the dialog do not close it, so the confirm button, the close icon and the
        // back key are the ways out, and each of them reports to the callback.
        setCanceledOnTouchOutside(false);
        mParams = params;
        mContext = context;
        // initView must run before initData, because initData writes into the views that initView
        // binds; mParams must already be set because both methods read it.
        initView();
        initData();
    }

    /**
     * Each param is applied only when it is set: a null or empty string, a null drawable or a
     * contentSize of -1 leaves the layout's own text, size or image in place. For example, a
     * builder that only calls setContent("x") changes nothing but tvContent.
     */
    protected void initData() {
        if (StringUtils.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        if (mParams.contentSize != -1) {
            // TextView.setTextSize(float) reads the value in scaled pixels (sp).
            tvContent.setTextSize(mParams.contentSize);
        }
        if (StringUtils.isNotEmpty(mParams.title)) {
            tvTitle.setText(mParams.title);
        }
        if (StringUtils.isNotEmpty(mParams.confirmText)) {
            btnCommit.setText(mParams.confirmText);
        }
        if (null != mParams.background) {
            btnCommit.setBackground(mParams.background);
        }
        if (null != mParams.icon) {
            ivNoticeIcon.setImageDrawable(mParams.icon);
        }
    }

    protected void initView() {
        // The layout and view ids are resolved by name at runtime through ResourceUtils, so these
        // strings must match the resource names in the layout file.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,
                "r1_sdk_notice_permission_dialog"), null);
        setContentView(view);

        tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        btnCommit = (Button) view.findViewById(ResourceUtils.getResourceId(mContext, "btn_commit"));
        ivCancel = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivNoticeIcon = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "iv_notice_icon"));

        // Both clickable views use this dialog as their listener, and onClick tells them apart by
        // identity.
        ivCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // onCancel is reported after the default back handling has run.
        super.onBackPressed();
        if (mParams.listener != null) {
            mParams.listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is passed to RiverDataMonitor before the dialog reacts, including a click on
        // a view that matches neither branch.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(ivCancel)) {
            // The dialog is dismissed before the callback runs, so anything the listener opens
            // starts after this dismiss call.
            dismiss();
            if (mParams.listener != null) {
                mParams.listener.onCancel();
            }
        } else if (v.equals(btnCommit)) {
            dismiss();
            if (mParams.listener != null) {
                mParams.listener.onConfirm();
            }
        }
    }

    /**
     * contentSize uses -1 to mean not set, which initData checks before changing the text size; a
     * null listener means clicks only dismiss the dialog.
     */
    public static class NoticePermissionParams {
        public String title;
        public String content;
        public String confirmText;
        public int contentSize = -1;
        public Drawable icon;
        public Drawable background;
        //按钮点击监听
        public ConfirmCallback listener;
    }

    public static final class NoticePermissionBuilder {

        /**
         * Each build call passes this same instance to the new dialog rather than a copy.
         */
        private NoticePermissionDialog.NoticePermissionParams params = new NoticePermissionDialog.NoticePermissionParams();

        /**
         * Create dialog.
         *
         * @return dialog
         */
        public NoticePermissionDialog build(Context context) {
            return new NoticePermissionDialog(context, params);
        }

        public NoticePermissionDialog.NoticePermissionBuilder setBtnBg(Drawable btnBg) {
            params.background = btnBg;
            return this;
        }

        public NoticePermissionDialog.NoticePermissionBuilder setComfirmText(String comfirmText) {
            params.confirmText = comfirmText;
            return this;
        }

        public NoticePermissionDialog.NoticePermissionBuilder setContent(String content) {
            params.content = content;
            return this;
        }

        public NoticePermissionDialog.NoticePermissionBuilder setContentSize(int contentSize) {
            params.contentSize = contentSize;
            return this;
        }

        /**
         * Stores the given Drawable as the image for ivNoticeIcon.
         */
        public NoticePermissionDialog.NoticePermissionBuilder setIconResId(Drawable iconRes) {
            params.icon = iconRes;
            return this;
        }

        public NoticePermissionDialog.NoticePermissionBuilder setOnBtnClickListener(ConfirmCallback onBtnClickListener) {
            params.listener = onBtnClickListener;
            return this;
        }

    }


}
