/*
 * Shows a short toast near the top center using a layout and text view looked up by resource name.
 * show sets the text and displays it only for non-empty text, when the context is a still-alive
 * Activity.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

public class WelcomeToast extends Toast {

    private Context mContext;
    private View mContentView;
    private TextView mTvWelcome;

    /**
     * create a new toast
     *
     * @param context the current context, like the using of the most android views.
     */
    public WelcomeToast(Context context, String layoutResName, String tvResName) {
        super(context);
        this.mContext = context;
        init(layoutResName, tvResName);
    }

    private void init(String layoutResName, String tvResName) {
        mContentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, layoutResName), null);
        mTvWelcome = mContentView.findViewById(ResourceUtils.getResourceId(mContext, tvResName));
        // setWidth takes pixels, so the text area is 500 px wide on every screen density.
        mTvWelcome.setWidth(500);
        setView(mContentView);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
    }

    public void show(String welcomeText) {
        if(StringUtils.isEmpty(welcomeText)) {
            return;
        }
        // The cast requires the constructor's context to be an Activity.
        if(mTvWelcome != null && ActivityUtils.isActivityAlive((Activity) mContext)) {
            mTvWelcome.setText(welcomeText);
            super.show();
        }
    }

}
