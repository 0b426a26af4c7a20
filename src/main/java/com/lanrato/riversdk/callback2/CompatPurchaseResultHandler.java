/*
 * Passes each purchase callback straight to the wrapped listener with the caller's own code and
 * message. PurchaseResultHandler instead rewrites codes by the last chain action and reports
 * cancel as onError. The error paths call finishWithError before notifying; success only forwards.
 */
package com.lanrato.riversdk.callback2;

import com.lanrato.riversdk.purchase.ActionChain;

import java.util.Map;

@Deprecated
public class CompatPurchaseResultHandler extends PurchaseResultHandler {

    /**
     * Leaves purchaseAction unset, so the inherited finishWithError calls finish() only if that
     * field is set some other way.
     */
    public CompatPurchaseResultHandler(ActionChain chain, PurchaseListener listener) {
        super(chain, listener);
    }

    @Override
    public void onCancel() {
        int errorCode = -1;
        finishWithError(errorCode, "取消", null);
        if (purchaseListener != null) {
            purchaseListener.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Map extMsg) {
        finishWithError(code, message, extMsg);

        if (purchaseListener != null) {
            purchaseListener.onError(code , message, extMsg);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        finishWithError(code, message, null);
        if (purchaseListener != null) {
            purchaseListener.onFailure(code, message);
        }
    }

    @Override
    public void onSuccess(Object t) {
        if (purchaseListener != null) {
            purchaseListener.onSuccess(t);
        }
    }
}
