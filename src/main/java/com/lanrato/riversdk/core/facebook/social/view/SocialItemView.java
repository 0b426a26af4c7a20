/*
 * Builds one social entry row by inflating its layout and filling the icon, name, selection marker
 * and red dot from a SocialItemParams in the constructor. changeDisplayItemView later switches the
 * text color and marker for the checked state, and setRedPointState shows or hides the dot.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.floatview.model.SocialItemParams;

/**
 * 自定义的功能控件
 *
 */
public class SocialItemView extends FrameLayout {

    private SocialItemParams mParams;
    private ImageView mIvItemIcon;
    private ImageView mIvItemSelectedIcon;
    private TextView mtvItemName;
    private ImageView mIvRedPoint;

    public SocialItemView(Context context, SocialItemParams socialItemViewParams) {
        super(context);
        this.mParams = socialItemViewParams;
        initViewElement(context);
    }

    /**
     * 初始化控件元素
     */
    private void initViewElement(final Context context) {
        LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"),
                this);

        mIvItemIcon = (ImageView) findViewById(
                ResourceUtils.getResourceId(context, "iv_social_item"));
        // The layout view must be a RadioButton, or this cast throws; the field keeps it only as a
        // TextView.
        mtvItemName = (RadioButton) findViewById(
                ResourceUtils.getResourceId(context, "tv_item_text"));
        mIvItemSelectedIcon = (ImageView) findViewById(
                ResourceUtils.getResourceId(context, "iv_item_selector"));
        mIvRedPoint = (ImageView) findViewById(
                ResourceUtils.getResourceId(context, "iv_red_point"));

        // The params hold resource names, which are resolved to ids against the given context.
        mIvItemIcon
                .setImageResource(ResourceUtils.getDrawableId(context, mParams.getItemIconRes()));
        mtvItemName.setText(ResourceUtils.getString(context, mParams.getItemNameRes()));

        // The initial checked state sets only the marker, not the text color;
        // changeDisplayItemView sets both.
        if (mParams.isItemCheckState()) {
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }

        if (mParams.isShowRedpoint()) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据选中状态切换界面
     */
    public void changeDisplayItemView(boolean isChecked) {
        if (isChecked) {
            // 字体颜色
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils
                    .getColorId(getContext(), "i1_sdk_fb_social_item_text_checked")));
            // 显示选中状态图片
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            // 字体颜色
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils
                    .getColorId(getContext(), "i1_sdk_fb_social_item_text_normal")));
            // 隐藏选中状态图片
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置红点提示
     */
    public void setRedPointState(boolean state) {
        // The guard means the call does nothing if the dot view was not found in the layout.
        if (mIvRedPoint == null) {
            return;
        }

        if (state) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }
}
