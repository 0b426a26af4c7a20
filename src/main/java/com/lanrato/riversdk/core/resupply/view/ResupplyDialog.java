/*
 * A modal dialog inflated from a layout that is looked up by name, showing either a text message
 * or a custom view above up to two buttons, with every setter returning the dialog so calls can be
 * chained. The constructor binds all views at once, so the setters can be called right after
 * construction. The setContent overloads fill the content area. setClickListener stores the
 * ConfirmCallback, shows or hides each button by whether it has text, and then lets
 * changeSplitStatus pick which dividers and which button row stay visible. Clicks on either button
 * and cancelling back presses dismiss the dialog and are reported to that one shared listener.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ResupplyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "ResupplyDialog";

    /**
     * Kept so that string resource ids can be resolved through its application context in the
     * int-based setters.
     */
    private Activity mActivity;
    private FrameLayout mFlContent;
    private TextView mTvContent;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private LinearLayout mLlBtn;
    private View vertical_split;
    private View horizontal_split;

    private ConfirmCallback mListener;
    /**
     * Set by setCanceled and read in onBackPressed, so that a back press reports onCancel only
     * when the dialog can really be cancelled.
     */
    private boolean mBackCancelable = true;

    public ResupplyDialog(Activity context) {
        super(context);
        this.mActivity = context;
        initView(context);
    }

    /**
     * 布局初始化
     */
    private void initView(Activity context) {
        LogHelper.e(TAG, "initView");
        // Outside touches start disabled; setCanceled(true) turns them back on together with
        // back-key cancelling.
        this.setCanceledOnTouchOutside(false);

        // The layout and every view id are resolved by resource name through ResourceUtils, so
        // renaming any of these resources breaks the binding below.
        View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_resupply_dialog"), null);
        this.setContentView(contentView);

        mFlContent = contentView.findViewById(ResourceUtils.getResourceId(context, "fl_content"));
        mTvContent = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        mTvConfirm = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        mTvCancel = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        mLlBtn = contentView.findViewById(ResourceUtils.getResourceId(context, "ll_btn"));
        vertical_split = contentView.findViewById(ResourceUtils.getResourceId(context, "vertical_split"));
        horizontal_split = contentView.findViewById(ResourceUtils.getResourceId(context, "horizontal_split"));

        // Only these two views get this listener, which is why onClick needs just two branches.
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Dialog only cancels on back when cancelable, and onCancel below fires only in that case.
        super.onBackPressed();
        if (mBackCancelable && this.mListener != null) {
            this.mListener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before branching, so it is recorded even when no listener is set.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mTvConfirm)) {
            // The dialog is dismissed before the listener runs, so the callback sees a dialog that
            // is already closing.
            dismiss();
            if (this.mListener != null) {
                this.mListener.onConfirm();
            }
        } else if (v.equals(mTvCancel)) {
            dismiss();
            if (this.mListener != null) {
                this.mListener.onCancel();
            }
        }
    }

    /**
     * One flag controls three things at once: outside-touch cancelling, back-key cancelling, and
     * whether onBackPressed forwards onCancel.
     */
    public ResupplyDialog setCanceled(boolean flag) {
        LogHelper.e(TAG, "setCanceled flag="+flag);
        this.setCanceledOnTouchOutside(flag);
        this.setCancelable(flag);
        this.mBackCancelable = flag;
        return this;
    }

    /**
     * If the id cannot be resolved, the exception is logged and content stays null, so the String
     * overload leaves the dialog unchanged.
     */
    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG, "setContent resId = " + resId);
        String content = null;
        try {
            content = mActivity.getApplicationContext().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }

        return setContent(content);
    }

    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content="+content);
        // Null or empty text does nothing, and any earlier content stays on screen.
        if (StringUtils.isEmpty(content)) {
            return this;
        }

        if (mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
        }

        if (mTvContent != null) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(content);
        }

        return this;
    }

    /**
     * Nothing happens unless the view and both content views are non-null; the text is hidden and
     * the view is added to the frame, and earlier added views stay in place.
     */
    public ResupplyDialog setContent(View view) {
        if (view != null && mTvContent != null && mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);
            mFlContent.addView(view);
        }

        return this;
    }

    /**
     * Passing -1 for an id leaves that text null, which hides the button; a failed lookup has the
     * same effect.
     */
    public ResupplyDialog setClickListener(int confirmTextResId, int cancelTextResId, ConfirmCallback listener) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = " + confirmTextResId);
        LogHelper.d(TAG, "setClickListener cancelTextResId = " + cancelTextResId);
        String confirmText = null;
        String cancelText = null;
        if (confirmTextResId != -1) {
            try {
                confirmText = mActivity.getApplicationContext().getString(confirmTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
            }
        }

        if (cancelTextResId != -1) {
            try {
                cancelText = mActivity.getApplicationContext().getString(cancelTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
            }
        }

        return setClickListener(confirmText, cancelText, listener);
    }

    /**
     * The listener is replaced even when both texts are empty and both buttons end up hidden.
     */
    public ResupplyDialog setClickListener(String confirmText, String cancelText, ConfirmCallback listener) {
        this.mListener = listener;

        // This flag is true when the confirm text is non-empty; only then is the button shown with
        // that text.
        boolean isConfirmEmpty = StringUtils.isNotEmpty(confirmText);
        if (isConfirmEmpty) {
            mTvConfirm.setVisibility(View.VISIBLE);
            mTvConfirm.setText(confirmText);
        } else {
            mTvConfirm.setVisibility(View.GONE);
            isConfirmEmpty = false;
        }
        boolean isCancelEmpty = StringUtils.isNotEmpty(cancelText);
        if (isCancelEmpty) {
            mTvCancel.setVisibility(View.VISIBLE);
            mTvCancel.setText(cancelText);
        } else {
            mTvCancel.setVisibility(View.GONE);
            isCancelEmpty = false;
        }

        // The dividers and the button row follow from which buttons are visible, so this must run
        // after both visibility decisions.
        changeSplitStatus(isConfirmEmpty, isCancelEmpty);
        return this;
    }

    /**
     * Example: confirm only gives a visible row and horizontal divider with the vertical divider
     * hidden; both buttons show all three; neither hides the row and the horizontal divider. If
     * either divider is missing, nothing is changed, not even mLlBtn.
     */
    private void changeSplitStatus(boolean isConfirmEmpty, boolean isCancelEmpty) {
        if (horizontal_split == null || vertical_split == null) {
            return;
        }

        if (isConfirmEmpty || isCancelEmpty) {
            horizontal_split.setVisibility(View.VISIBLE);
            mLlBtn.setVisibility(View.VISIBLE);
        } else {
            horizontal_split.setVisibility(View.GONE);
            mLlBtn.setVisibility(View.GONE);
        }
        if (isConfirmEmpty && isCancelEmpty) {
            vertical_split.setVisibility(View.VISIBLE);
        } else {
            vertical_split.setVisibility(View.GONE);
        }
    }
}
