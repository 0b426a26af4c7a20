/*
 * Base for purchase screens that hosts a PurchasePresenter and hands it every Activity lifecycle
 * event, back press and activity result. Subclasses call purchase to start a flow, which takes the
 * purchase callback registered with SDKCallbackInstance, unregisters it, and passes it with the
 * view's bundle to the presenter. Showing and hiding only toggle visibility, and showAnim gives a
 * blinking fade for an image.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.presenter.PurchasePresenter;

import java.util.Map;

public abstract class PurchaseView extends IView {
    public static final String PURCHASEINFO = "PURCHASEINFO";
    public static final String API_KEY = "API_KEY";
    public static final String TAG = "PurchaseView";
    /**
     * Each view instance creates its own presenter, so presenter state lives only as long as this
     * view.
     */
    protected final BasePurchasePresenter presenter = new PurchasePresenter();


    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    public void hide() {
        this.setVisibility(View.INVISIBLE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.presenter != null) {
            this.presenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Back press cancels the purchase through the presenter instead of being handled here.
     */
    public void onBackPressed() {
        if (this.presenter != null) {
            this.presenter.cancel();
        }
    }

    public void onCreate(Activity activity) {
        if (this.presenter != null) {
            this.presenter.onCreate(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (this.presenter != null) {
            this.presenter.onDestroy(activity);
        }
    }

    public void onPause(Activity activity) {
        if (this.presenter != null) {
            this.presenter.onPause(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (this.presenter != null) {
            this.presenter.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (this.presenter != null) {
            this.presenter.onResume(activity);
        }
    }

    public void onStart(Activity activity) {
        if (this.presenter != null) {
            this.presenter.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (this.presenter != null) {
            this.presenter.onStop(activity);
        }
    }

    /**
     * If no PURCHASE callback is registered, a fallback that only logs the status code and msg is
     * used, so the presenter always receives a callback.
     */
    protected void purchase(Activity activity) {
        LogHelper.d(TAG, "purchase activity=" + activity);
        if (this.presenter != null) {
            SDKCallback purchasecallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.PURCHASE, new SDKCallback() {
                public void onResult(int statusCode, Map<String, String> extraInfo) {
                    LogHelper.e(PurchaseView.TAG, "purchase callback is null!! " + "the purchase statusCode:" + statusCode + " the purchase msg:" + (String) extraInfo.get("msg"));
                }
            });
            // Unregistering after the fetch ties the callback to this one purchase; a later
            // purchase without a new registration falls back to the logging callback.
            SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.PURCHASE);
            this.presenter.startPurchase(activity, this.mBundle, purchasecallback);
        }
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the image's alpha from 1 to 0 over 800 ms and keeps repeating.
     */
    protected void showAnim(ImageView view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
        scaleX.setRepeatMode(2);
        scaleX.setRepeatCount(-1);
        animatorSet.play(scaleX);
        animatorSet.setDuration(800L);
        animatorSet.start();
    }
}
