/*
 * Shows a two-button dialog with a message. The Builder collects the message, text size, button
 * labels and a callback into one Params object, and build hands it to the constructor. The
 * constructor inflates a layout found by resource name, binds its three text views, then applies
 * only the params that were set, so the layout's own texts and size stay otherwise. Touches
 * outside do not close it; the cancel button and the back key call onCancel, and the confirm
 * button calls onConfirm, after the dialog is dismissed. Every click is first reported to the
 * tracking monitor.
 */
package com.lanrato.riversdk.core.login.view;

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
 * 更新dialog
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    public static class Params {
        public String content;
        /**
         * -1 is the "not set" value that keeps the layout's text size.
         */
        public int contentSize = -1;
        public String cancelText;
        public String confirmText;
        public ConfirmCallback listener;
    }

    public static final class Builder {
        /**
         * Every build call passes this same Params object, so dialogs built from one Builder share
         * their settings.
         */
        private Params params;

        public Builder() {
            params = new Params();
        }

        public UpdateDialog build(Context context) {
            return new UpdateDialog(context, params);
        }

        public Builder setCancelText(String text) {
            params.cancelText = text;
            return this;
        }

        public Builder setComfirmText(String text) {
            params.confirmText = text;
            return this;
        }

        public Builder setContent(String text) {
            params.content = text;
            return this;
        }

        public Builder setContentSize(int size) {
            params.contentSize = size;
            return this;
        }

        public Builder setOnBtnClickListener(ConfirmCallback listener) {
            params.listener = listener;
            return this;
        }
    }

    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvContent;
    private Context mContext;
    private Params mParams;

    public UpdateDialog(Context context, Params params) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        mParams = params;
        mContext = context;
        // Must follow initView, because initData writes into the views that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        if (StringUtils.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }

        if (mParams.contentSize != -1) {
            // TextView.setTextSize(float) takes scaled pixels, so 14 gives 14sp.
            tvContent.setTextSize(mParams.contentSize);
        }

        if (StringUtils.isNotEmpty(mParams.cancelText)) {
            tvCancel.setText(mParams.cancelText);
        }

        if (StringUtils.isNotEmpty(mParams.confirmText)) {
            tvConfirm.setText(mParams.confirmText);
        }
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_user_update_dialog"), null);
        setContentView(view);

        tvContent = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvCancel = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel"));
        tvConfirm = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm"));

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The listener is told after the superclass back handling, even though no button was
        // pressed.
        super.onBackPressed();
        if (mParams.listener != null) {
            mParams.listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Clicks on any other view are tracked but otherwise ignored.
        if (v.equals(tvCancel)) {
            this.dismiss();
            if (mParams.listener != null) {
                mParams.listener.onCancel();
            }
        } else if (v.equals(tvConfirm)) {
            this.dismiss();
            if (mParams.listener != null) {
                mParams.listener.onConfirm();
            }
        }
    }
}
