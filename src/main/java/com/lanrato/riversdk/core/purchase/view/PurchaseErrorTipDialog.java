/*
 * A modal error dialog shown after a failed purchase, with a title, message and one action button.
 * The view is inflated and wired inside the constructor, so the chained setters can be called
 * right after construction and before show. The Type chosen at construction decides both the
 * layout (whether the setting icon and arrow are visible) and what the button does on click.
 * showDialog is the usual entry point and builds the dialog from a DialogParams2 bundle only when
 * the activity is still valid.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.MarketUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * GOOGLE_LACK_PERM shows the setting icon and arrow and can make the button open app settings;
     * GENGERAL only dismisses.
     */
    public enum Type {
        GENGERAL,
        GOOGLE_LACK_PERM
    }

    /**
     * Argument bundle for showDialog; type defaults to GENGERAL and a themeColor of 0 keeps the
     * layout's own button background.
     */
    public static class DialogParams2 {
        public String title;
        public String content;
        public String buttonText;
        public int themeColor;
        public PurchaseErrorTipDialog.Type type = PurchaseErrorTipDialog.Type.GENGERAL;
    }

    protected Context mContext;
    protected int mThemeColor;
    protected Type mType = Type.GENGERAL;

    protected TextView tvContent;
    protected TextView tvTitle;
    protected TextView tvCommit;
    protected ImageView ivClose;
    protected ImageView ivSetting;
    protected LinearLayout llBtnContainer;
    protected ImageView ivArrow;


    /**
     * Touching outside does not close the dialog; only the close icon or the button does.
     */
    public PurchaseErrorTipDialog(Context context, int themeColor) {
        super(context);
        this.mContext = context;
        this.mThemeColor = themeColor;
        this.setCanceledOnTouchOutside(false);
        this.initView();
    }

    public PurchaseErrorTipDialog(Context context, int themeColor, PurchaseErrorTipDialog.Type type) {
        super(context);
        this.mContext = context;
        this.mThemeColor = themeColor;
        this.mType = type;
        this.setCanceledOnTouchOutside(false);
        this.initView();
    }

    /**
     * params must be non-null; null or empty title, content or button text leave the layout's
     * defaults in place.
     */
    public static void showDialog(Activity activity, PurchaseErrorTipDialog.DialogParams2 params) {
        if (ActivityUtils.isActivityValid(activity)) {
            (new PurchaseErrorTipDialog(activity, params.themeColor, params.type)).setButtonText(params.buttonText).setTitle(params.title).setText(params.content).show();
        }

    }

    /**
     * Dims the background to 50%, then finds each view by resource name through ResourceUtils, so
     * these names must exist in the r1_sdk_purchase_error_tip_dialog layout.
     */
    protected void initView() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.5F;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(2);
        int layoutId = ResourceUtils.getLayoutId(this.mContext, "r1_sdk_purchase_error_tip_dialog");
        View mContentView = LayoutInflater.from(this.mContext).inflate(layoutId, null);
        this.setContentView(mContentView);
        this.tvContent = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(this.mContext, "tv_content"));
        this.tvTitle = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(this.mContext, "tv_title"));
        this.tvCommit = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(this.mContext, "tv_btn"));
        this.ivClose = (ImageView) mContentView.findViewById(ResourceUtils.getResourceId(this.mContext, "iv_close_btn"));
        this.ivSetting = (ImageView) mContentView.findViewById(ResourceUtils.getResourceId(this.mContext, "iv_setting"));
        this.llBtnContainer = (LinearLayout) mContentView.findViewById(ResourceUtils.getResourceId(this.mContext, "ll_btn_container"));
        this.ivArrow = (ImageView) mContentView.findViewById(ResourceUtils.getResourceId(this.mContext, "iv_arrow"));
        this.ivClose.setOnClickListener(this);
        this.llBtnContainer.setOnClickListener(this);
        // Zero is treated as no theme color.
        if (this.mThemeColor != 0) {
            this.llBtnContainer.setBackgroundColor(this.mThemeColor);
        }

        if (this.mType == Type.GOOGLE_LACK_PERM) {
            this.ivSetting.setVisibility(View.VISIBLE);
            this.ivArrow.setVisibility(View.VISIBLE);
        } else {
            this.ivSetting.setVisibility(View.GONE);
            this.ivArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Every click is tracked before handling; clicks on views other than the close icon and button
     * container are only tracked.
     */
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(this.ivClose)) {
            this.dismiss();
        } else {
            if (v.equals(this.llBtnContainer)) {
                // Only for the GOOGLE_LACK_PERM type on a device whose Build.MANUFACTURER matches
                // exactly does the button open the app settings of the com.android.vending package
                // before dismissing.
                if (this.mType == Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)) {
                    MarketUtils.openAppSettings(this.mContext, "com.android.vending");
                    this.dismiss();
                } else {
                    this.dismiss();
                }
            }

        }
    }

    /**
     * Returns this for chaining; empty or null text is ignored so the layout text stays.
     */
    public PurchaseErrorTipDialog setButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.tvCommit.setText(text);
        }

        return this;
    }

    public PurchaseErrorTipDialog setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.tvContent.setText(text);
        }

        return this;
    }

    public PurchaseErrorTipDialog setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.tvTitle.setText(text);
        }

        return this;
    }
}
