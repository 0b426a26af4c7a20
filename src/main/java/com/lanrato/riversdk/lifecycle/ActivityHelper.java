/*
 * Helpers that close an activity, or first step back through a WebView's history before closing.
 */
package com.lanrato.riversdk.lifecycle;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.purchase4.BasePurchaseBusinessImp;
import com.lanrato.riversdk.purchase4.PurchaseBusinessFactory;

public class ActivityHelper {
    protected final BasePurchaseBusinessImp config = PurchaseBusinessFactory.getCurrentBusiness();

    public void finishActivity(Activity activity) {
        // Skips activities already finishing so finish is not requested a second time.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * A null WebView just closes the activity; otherwise one back step in its history is taken if
     * possible, and the activity closes only when no history is left.
     */
    public void closeOrGoBack(Activity activity, WebView webView) {
        if (webView == null) {
            finishActivity(activity);
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActivity(activity);
        }
    }

    public interface ActivityFinishCallback {
        void onFinished(String orderId, String productId);
    }
}
