/*
 * Draws a floating logo: a fixed square FrameLayout that holds an inner root layout containing the
 * logo image and a small red point image. Sizes come from FloatLogoParams in dp through
 * DisPlayUtil.toDp, and images are resolved from drawable resource names; for the normal logo, a
 * remote URL loaded by Glide takes precedence. Callers change the logo image with setState, move
 * the root and the red point to the side the logo sits on with refresh, and toggle visibility with
 * show, hide and setRedPointState. Instances come only from LogoBuilder, because the constructor
 * is private.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

/**
 * <p>
 * 浮标
 * 每次在屏幕边框时，检测 父容器 设置其 对应的方位，方便进行 小红点位置的 determine
 * </p>
 */
public class FloatLogo extends FrameLayout {

    private Context mContext;

    private FloatLogoParams mFloatLogoParams;

    // 父布局
    private FrameLayout mRootView;

    // logo 图片
    private ImageView mSuspendIv;

    private ImageView mRedPointIv;

    /**
     * The constructor is private, so LogoBuilder.build is the only way to create an instance.
     */
    private FloatLogo(Context context, FloatLogoParams params) {
        super(context);

        mContext = context;
        mFloatLogoParams = params;

        initView();
    }

    private void initView() {

        // Width and height both come from logoParams, so with the default 50 the outer view is
        // toDp(50) on each side.
        setLayoutParams(new LayoutParams(DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams())));


        // mRootView wraps its content, so its gravity inside the fixed square decides which side
        // refresh aligns it to.
        mRootView = new FrameLayout(mContext);
        LayoutParams rootParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(rootParam);
        addView(mRootView);

        mSuspendIv = new ImageView(mContext);

        LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The logo starts on the START side and the red point on the END|TOP corner below, which
        // is the same layout refresh(LEFT) produces.
        logoParams.gravity = Gravity.START; //初始 正常状态
        mSuspendIv.setLayoutParams(logoParams);

        // 默认 logo
        setNormalLogoRes();

        mSuspendIv.setVisibility(VISIBLE);
        mRootView.addView(mSuspendIv);

        mRedPointIv = new ImageView(mContext);
        // The red point is a square of redPointParams dp, which is 7 by default.
        LayoutParams redPointParams = new LayoutParams(DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointParams()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointParams()));
        redPointParams.gravity = Gravity.END | Gravity.TOP;
        // The top and end margins are both redPointMargin, so with the default 5 the point sits 5
        // dp in from the top-end corner.
        redPointParams.setMargins(0, DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin()), 0);
        mRedPointIv.setLayoutParams(redPointParams);
        int redPointResId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointPicResName());
        mRedPointIv.setImageResource(redPointResId);
        mRedPointIv.setVisibility(VISIBLE);
        mRootView.addView(mRedPointIv);
    }

    /**
     * Hides both this view and the inner root, and show restores both; neither method touches the
     * red point's own visibility.
     */
    public void hide() {
        setVisibility(GONE);
        if (mRootView != null) {
            mRootView.setVisibility(GONE);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (mRootView != null) {
            mRootView.setVisibility(VISIBLE);
        }
    }

    /**
     * showState is compared with RIGHT (2) and LEFT (1), and any other value reapplies the current
     * params unchanged. For example, refresh(RIGHT) moves the root to END and the red point to
     * START|TOP, with a top margin and a start margin both equal to offset.
     */
    public void refresh(int showState) {
        LayoutParams mLogoRootParams = (LayoutParams) mRootView.getLayoutParams();
        LayoutParams mLogoRedPointParams = (LayoutParams) mRedPointIv.getLayoutParams();

        int offset = DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin());
        if (showState == RIGHT) {
            mLogoRootParams.gravity = Gravity.END;
            mLogoRedPointParams.gravity = Gravity.START | Gravity.TOP;
            // setMargins first zeroes the old side margin, and then setMarginStart or setMarginEnd
            // sets only the new side, so switching sides never leaves both side margins set.
            mLogoRedPointParams.setMargins(0, offset, 0, 0);
            mLogoRedPointParams.setMarginStart(offset);
        } else if (showState == LEFT) {
            mLogoRootParams.gravity = Gravity.START;
            mLogoRedPointParams.gravity = Gravity.END | Gravity.TOP;
            mLogoRedPointParams.setMargins(0, offset, 0, 0);
            mLogoRedPointParams.setMarginEnd(offset);
        }

        // Setting the params again makes the changed gravity and margins take effect in the next
        // layout pass.
        mRootView.setLayoutParams(mLogoRootParams);
        mRedPointIv.setLayoutParams(mLogoRedPointParams);
    }

    /**
     * 设置 浮标显示样式
     */
    public void setState(int state) {
        // Nothing happens before mSuspendIv exists, and unknown states fall back to the normal
        // logo. Both hidden states always use local resources and ignore logoImgUrl.
        if (mSuspendIv != null) {
            switch (state) {
                case LogoState.STATE_HIDE_LEFT: // 隐藏在左侧
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));
                    break;
                case LogoState.STATE_HIDE_RIGHT: // 隐藏在右侧
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));
                    break;
                case LogoState.STATE_NORMAL: // 正常状态
                default:
                    setNormalLogoRes();
                    break;
            }
        }
    }

    /**
     * 设置为正常图片状态
     */
    public void setNormalLogoRes() {
        if (mSuspendIv != null) {
            // A non-empty URL takes precedence, and the local logoResName drawable is shown while
            // the image loads, if loading fails, or if the model is null.
            if (StringUtils.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
                int drawableId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
                // 设置 logo 尺寸
                RequestOptions options = new RequestOptions()
                        .placeholder(drawableId)
                        .error(drawableId)
                        .fallback(drawableId)
                        .centerCrop()
                        .fitCenter()
                        .override(DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams()),
                                DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoParams()));
                // Giving Glide the application context ties the request to the application's
                // lifecycle rather than to an activity's.
                Glide.with(mContext.getApplicationContext())
                        .load(mFloatLogoParams.getLogoImgUrl())
                        .apply(options)
                        .into(mSuspendIv);
            } else {
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
            }
        }
    }

    /**
     * 设置 logo 位图
     */
    public FloatLogo setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, and a later setState or setNormalLogoRes call replaces the
        // bitmap; the method returns this so calls can be chained.
        if (bitmap != null && mSuspendIv != null) {
            mSuspendIv.setImageBitmap(bitmap);
        }
        return this;
    }

    /**
     * 设置 小红点 是否显示
     *
     * @param isShow true 展示 false 隐藏
     */
    public void setRedPointState(boolean isShow) {
        // GONE also frees the space the red point took in the layout.
        if (mRedPointIv != null) {
            if (isShow) {
                mRedPointIv.setVisibility(VISIBLE);
            } else {
                mRedPointIv.setVisibility(GONE);
            }
        }
    }

    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    public static final class LogoBuilder {

        /**
         * Each build call passes this same FloatLogoParams instance, which getParams on the built
         * logo returns.
         */
        private FloatLogoParams params = new FloatLogoParams();

        /**
         * Create FloatLogo.
         *
         * @return FloatLogo
         */
        public FloatLogo build(Context context) {
            return new FloatLogo(context, params);
        }

        public LogoBuilder setHideLeftLogoResName(String hideLeftLogoResName) {
            params.setHideLeftLogoResName(hideLeftLogoResName);
            return this;
        }

        public LogoBuilder setHideRightLogoResName(String hideRightLogoResName) {
            params.setHideRightLogoResName(hideRightLogoResName);
            return this;
        }

        public LogoBuilder setLogoImgUrl(String logoImgUrl) {
            params.setLogoImgUrl(logoImgUrl);
            return this;
        }

        public LogoBuilder setLogoParams(int logoParams) {
            params.setLogoParams(logoParams);
            return this;
        }

        public LogoBuilder setLogoResName(String logoResName) {
            params.setLogoResName(logoResName);
            return this;
        }

        public LogoBuilder setRedPointMargin(int redPointMargin) {
            params.setRedPointMargin(redPointMargin);
            return this;
        }

        public LogoBuilder setRedPointParams(int redPointParams) {
            params.setRedPointParams(redPointParams);
            return this;
        }

        public LogoBuilder setRedPointPicResName(String redPointPicResName) {
            params.setRedPointPicResName(redPointPicResName);
            return this;
        }

    }

    /**
     * These are the codes setState accepts; any other value is treated as STATE_NORMAL.
     */
    public static final class LogoState {

        public static final int STATE_NORMAL = 1;

        public static final int STATE_HIDE_LEFT = 2;

        public static final int STATE_HIDE_RIGHT = 3;

    }

    /**
     * LEFT shares the value 1 with START, and RIGHT shares 2 with END; refresh tests only LEFT and
     * RIGHT.
     */
    public static final int START = 1;

    public static final int LEFT = 1;

    public static final int END = 2;

    public static final int RIGHT = 2;

}
