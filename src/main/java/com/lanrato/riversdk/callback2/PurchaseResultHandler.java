/*
 * Sits between the purchase action chain and the caller's listener and turns raw chain results
 * into final callbacks. Each error path first derives a code from the name of the last action the
 * chain ran, then ends the purchase action through finishWithError, then notifies the listener.
 * Success ends the action and forwards the result. The chain, action and listener are set once in
 * the constructors and only read afterwards.
 */
package com.lanrato.riversdk.callback2;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ConfigReflector;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase.ActionChain;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PurchaseResultHandler implements PurchaseListener {
    protected PurchaseListener purchaseListener;
    /**
     * Set only by the three-argument constructor; with the other constructor it stays null and
     * finishing is skipped.
     */
    protected PurchaseAction purchaseAction;
    protected ActionChain actionChain;

    /**
     * Called before the listener on every error path, so the action is ended before the caller
     * hears of the failure.
     */
    protected void finishWithError(int errorCode, String message, Map extMseeage) {
        if (purchaseAction != null) {
            purchaseAction.finish();
        }
    }

    // 按最后执行的Action重新计算错误码
    private int resolveErrorCode(int originalErrorCode, boolean isFatalError) {
        // actionChain.index is treated as the count of actions run so far, so index-1 names the
        // last one. An index of 0, or one beyond the list, keeps the original code.
        if (actionChain == null || actionChain.index <=0 || actionChain.index > actionChain.actions.size()) {
            return originalErrorCode;
        }

        // 已在支付错误码范围内的直接返回
        if (20000 <= originalErrorCode && originalErrorCode <= 20060) {
            return originalErrorCode;
        }

        String lastActionName = actionChain.actions.get(actionChain.index - 1).actionName;
        int errorCode = originalErrorCode;
        // Example: code 500 after DeliverAction gives 20050 when isFatalError is true, else 20051.
        // A name not listed falls to default and keeps 500.
        switch (lastActionName) {
            case "InAppPurchaseAction":
                errorCode = 20030;
                break;
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                errorCode = isFatalError ? 20020 : 20021;
                break;
            case "DeliverAction":
            case "DeliverAsyncAction":
                errorCode = isFatalError ? 20050 : 20051;
                break;
            case "ConsumeAction":
                errorCode = 20040;
                break;
            case "ConsumeListAction":
                errorCode = 20041;
                break;
            case "SubsPurchaseAction":
                errorCode = 20030;
                break;
            case "AcknowledgeAction":
                errorCode = 20045;
                break;
            case "QueryAction":
            case "SubsQueryAction":
                errorCode = 20010;
                break;
            case "SubsAckListAction":
                errorCode = 20046;
                break;
            case "InitAction":
            case "SubsInitAction":
                errorCode = 20000;
                break;
            default:
                break;
        }

        return errorCode;
    }

    public PurchaseResultHandler(PurchaseAction action, ActionChain chain, PurchaseListener listener) {
        this.purchaseAction = action;
        this.actionChain = chain;
        this.purchaseListener = listener;
    }

    public PurchaseResultHandler(ActionChain chain, PurchaseListener listener) {
        this.actionChain = chain;
        this.purchaseListener = listener;
    }

    /**
     * 取消按错误处理，回调onError
     */
    @Override
    public void onCancel() {
        // Cancel is resolved like a non-fatal error from code -1. The resolved code goes to
        // finishWithError and into the map under EXT_MSG, while the listener's onError still gets
        // -1; after InAppPurchaseAction, for example, the map holds 20030.
        int errorCode = resolveErrorCode(-1, false);
        finishWithError(errorCode, "取消", null);
        if (purchaseListener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("EXT_MSG", errorCode);
            purchaseListener.onError(-1, "Recharge canceled", map);
        }
    }

    @Override
    public void onError(int code, String message, Map extMseeage) {
        // A message whose text contains 10001 selects the fatal variant of the remapped code; a
        // null message never does.
        boolean needUpdateOrderIdOrThenSuccess = message != null && message.contains(String.valueOf(10001));
        final int errorCode = resolveErrorCode(code, needUpdateOrderIdOrThenSuccess);
        finishWithError(errorCode, message, extMseeage);

        if (purchaseListener != null) {
            purchaseListener.onError(errorCode, message, extMseeage);
        }
    }

    @Deprecated
    private String appendExtMessage(String message, Map extMap) {
        // Joins ext_msg to the message with a hyphen only when it is non-empty and differs, so
        // "fail" with ext_msg "timeout" becomes "fail-timeout". An equal or empty ext_msg leaves
        // the message as is.
        if (extMap != null && extMap.containsKey("ext_msg")) {
            Object extMsgObject = extMap.get("ext_msg");
            String extMsg = extMsgObject == null ? "": extMsgObject.toString();
            if (!TextUtils.isEmpty(extMsg) && !extMsg.equals(message)) {
                message = message + "-" + extMsg;
            }
        }
        return message;
    }

    @Override
    public void onFailure(int code, String message) {
        // Same code resolution as onError, but the listener's onFailure gets no extra map.
        boolean needUpdateOrderIdOrThenSuccess = message != null && message.contains(String.valueOf(10001));
        final int errorCode = resolveErrorCode(code, needUpdateOrderIdOrThenSuccess);
        finishWithError(errorCode, message, null);
        if (purchaseListener != null) {
            purchaseListener.onFailure(errorCode, message);
        }
    }

    @Override
    public void onSuccess(Object purchaseResult) {
        // The action is ended before the listener runs, the same order as on the error paths.
        if (purchaseAction != null) {
            purchaseAction.finish();
        }
        if (purchaseListener != null) {
            purchaseListener.onSuccess(purchaseResult);
        }
    }

    @Deprecated
    private final void reportPurchaseFailed(PurchaseInfo info, 
                                            PlatformInfo.Platform platform,
                                            int errorCode, 
                                            String errorMessage) {
        try {
            // Finds the monitor class by name and calls its trackPurchaseFailed through
            // reflection; each reflective failure is printed and swallowed, so no checked
            // exception reaches the caller.
            Class<?> monitorClz = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
            try {
                Method getInstanceMethod = monitorClz.getDeclaredMethod("getInstance");
                ConfigReflector.makeAccessible(getInstanceMethod);

                try {
                    // getInstance is static, hence the null receiver.
                    Object monitorObj = getInstanceMethod.invoke(null);
                    Method m = monitorClz.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class, PlatformInfo.Platform.class, int.class, String.class);
                    ConfigReflector.makeAccessible(m);
                    m.invoke(monitorObj, info, platform, errorCode, errorMessage);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
