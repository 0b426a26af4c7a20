/*
 * Base of views that stand in for an activity's layout: the hosting activity is kept in mActivity
 * and forwards its lifecycle calls, new intents, results and Back to the view. Every hook here is
 * empty except onBackPressed, so subclasses override only what they need, and the empty
 * TextWatcher and click methods let a subclass register itself as listener on its own fields and
 * buttons.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content of an SDK activity (login, purchase, web): a view that the activity builds by class
 * name, shows, and hands its lifecycle to.
 */
public abstract class IView extends FrameLayout implements TextWatcher, View.OnClickListener {

    protected Activity mActivity;
    protected Bundle mBundle;

    public IView(Activity activity) {
        this(activity, null);
    }

    /**
     * The bundle is kept as given and is null when the one-argument constructor is used, so
     * subclasses check it before reading extras.
     */
    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;
        this.mBundle = bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Back closes the activity unless the view handles it. */
    public void onBackPressed() {
        mActivity.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
    }
}
