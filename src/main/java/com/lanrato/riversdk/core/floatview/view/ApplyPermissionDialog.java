/*
 * Asks the user to grant a permission, showing a message and two text buttons, and is built from
 * ApplyPermissionParams that ApplyPermissionBuilder sets. Construction inflates the layout and
 * binds the views, then applies any non-empty texts over the layout's defaults. Each button
 * dismisses the dialog and then reports to the optional ConfirmCallback: cancel calls onCancel and
 * confirm calls onConfirm.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * <p>
 * 申请权限弹窗
 * </p>
 */
public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;

    private TextView tvContent;

    private TextView tvCancel;

    private TextView tvConfirm;

    private ApplyPermissionDialog.ApplyPermissionParams mParams;

    public ApplyPermissionDialog(Context context, ApplyPermissionDialog.ApplyPermissionParams params) {
        super(context);
        mParams = params;
        mContext = context;
        // Order matters here, because initData writes into the TextViews that initView binds.
        initView();
        initData();
    }

    /**
     * A null or empty text is skipped, which keeps whatever the layout defines for that view.
     */
    private void initData() {
        if (StringUtils.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        if (StringUtils.isNotEmpty(mParams.cancelText)) {
            tvCancel.setText(mParams.cancelText);
        }
        if (StringUtils.isNotEmpty(mParams.confirmText)) {
            tvConfirm.setText(mParams.confirmText);
        }
    }

    private void initView() {
        // Resources are looked up by name at runtime, so these strings must match the names in the
        // layout file.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_floatview_apply_permission_dialog"), null);
        setContentView(view);

        tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvCancel = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel"));
        tvConfirm = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm"));

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
        // The click is tracked first, even for a view that matches neither branch.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(tvCancel)) {
            // The dialog is dismissed before the listener runs, and a null listener means the
            // click only closes it.
            dismiss();
            if (mParams.listener != null) {
                mParams.listener.onCancel();
            }
        } else if (v.equals(tvConfirm)) {
            dismiss();
            if (mParams.listener != null) {
                mParams.listener.onConfirm();
            }
        }
    }

    /**
     * A null text keeps the layout default, and a null listener makes both buttons only dismiss
     * the dialog.
     */
    public static class ApplyPermissionParams {
        public String content;
        public String cancelText;
        public String confirmText;
        //按钮点击监听
        public ConfirmCallback listener;
    }

    public static final class ApplyPermissionBuilder {

        private ApplyPermissionDialog.ApplyPermissionParams params = new ApplyPermissionDialog.ApplyPermissionParams();

        /**
         * Create dialog.
         *
         * @return dialog
         */
        public ApplyPermissionDialog build(Context context) {
            // Each build call passes this builder's single params instance, not a copy, to the new
            // dialog.
            return new ApplyPermissionDialog(context, params);
        }

        public ApplyPermissionDialog.ApplyPermissionBuilder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public ApplyPermissionDialog.ApplyPermissionBuilder setComfirmText(String comfirmText) {
            params.confirmText = comfirmText;
            return this;
        }

        public ApplyPermissionDialog.ApplyPermissionBuilder setContent(String content) {
            params.content = content;
            return this;
        }

        public ApplyPermissionDialog.ApplyPermissionBuilder setOnBtnClickListener(ConfirmCallback onBtnClickListener) {
            params.listener = onBtnClickListener;
            return this;
        }

    }


}
