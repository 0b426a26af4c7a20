/*
 * Base for the steps of a purchase flow. Each step is started with an input, does its work in run,
 * and reports its outcome to an ActionChain through finished or passes a result on with proceed. A
 * shared static table maps step names to numeric error codes, read by getErrorCodeByStep, with
 * 10000 as the fallback. The helper callbacks build the message and ext for unknown errors,
 * exceptions and network errors before calling finished, so subclasses report errors in one
 * format. The OUT result is kept per action instance and is set by the subclass through
 * setPurchaseResult.
 */
package com.lanrato.riversdk.purchase.action;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.HashMap;
import java.util.Map;

public abstract class PurchaseAction<IN, OUT extends PurchaseResult> {

    /**
     * Keyed by step name, and several steps share a code: DeliverAction and DeliverAsyncAction
     * both give 20051, and InitAction and SubsInitAction both give 20000. The static block fills
     * it once, and the shown code only reads it afterwards.
     */
    private static final Map<String, Integer> ERROR_CODES = new HashMap<>();

    static {
        ERROR_CODES.put("ConsumeAction", 20040);
        ERROR_CODES.put("ConsumeListAction", 20041);
        ERROR_CODES.put("DeliverAction", 20051);
        ERROR_CODES.put("DeliverAsyncAction", 20051);
        ERROR_CODES.put(GetOrderIdAction.ACTION_NAME, 20021);
        ERROR_CODES.put("GetOrderIdAsyncAction", 20021);
        ERROR_CODES.put("InAppPurchaseAction", 20030);
        ERROR_CODES.put("InitAction", 20000);
        ERROR_CODES.put("QueryAction", 20010);
        ERROR_CODES.put("QueryProductListAction", 20010);
        ERROR_CODES.put("QueryPurchases2Action", 20009);
        ERROR_CODES.put("QueryPurchasesAction", 20009);
        ERROR_CODES.put(SubsInitAction.ACTION_NAME, 20000);
        ERROR_CODES.put("SubsPurchaseAction", 20031);
        ERROR_CODES.put("SubsQueryAction", 20011);
        ERROR_CODES.put("AcknowledgeAction", 20045);
        ERROR_CODES.put("SubsAckListAction", 20046);
    }

    /**
     * A null or empty name, and any name missing from the table, gives 10000; for example
     * "QueryPurchasesAction" gives 20009 and "Unknown" gives 10000.
     */
    public static int getErrorCodeByStep(String step) {
        if (TextUtils.isEmpty(step)) {
            return 10000;
        }
        if (ERROR_CODES.containsKey(step)) {
            return ERROR_CODES.get(step);
        } else {
            return 10000;
        }

    }

    /**
     * 操作结果
     */
    public static final int STATUS_FAILURE = 0;
    /**
     * These values are passed to ActionChain.finished. The exception and network helpers always
     * use STATUS_ERROR, while unKnownErrorCallback uses STATUS_FAILURE.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_CANCEL = -1;
    public static final int STATUS_ERROR = 2;

    /**
     * Set by start just before run, so it holds the input of the latest start call.
     */
    private IN params;
    private OUT purchaseResult;

    /**
     * Defaults to true; in this class it is only read back through isCancelable.
     */
    public boolean actionCancelable = true;

    public final String actionName;

    public PurchaseAction(String actionName) {
        this.actionName = actionName;
    }

    public boolean isCancelable() {
        return actionCancelable;
    }

    public void setActionCancelable(boolean actionCancelable) {
        this.actionCancelable = actionCancelable;
    }

    public IN getParams() {
        return params;
    }

    public OUT getPurchaseResult() {
        return purchaseResult;
    }

    public void setPurchaseResult(OUT purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    /**
     * 启动Action
     *
     * @param actionChain
     */
    public void start(ActionChain actionChain, IN params) {
        // params is stored before run, so getParams already returns this input while run executes.
        this.params = params;
        run(actionChain, params);

    }

    /**
     * Action 实际执行逻辑；在子类必须实现，进行具体的订单操作调用.
     *
     * @param actionChain 订单操作结果链
     */
    public abstract void run(ActionChain actionChain, IN params);

    /**
     * 结果链接口
     */
    public interface ActionChain {
        /**
         * proceed passes a result on; finished ends the step with a status, a code, a message and
         * an optional ext map.
         */
        void proceed(Object res);

        void proceed(Object res, int proceedCount);

        void finished(String action, int status, int code, String msg, Map<String, Object> ext);
    }


    /**
     * 未知错误回调
     *
     * @param actionChain 核心实现链
     * @param action      操作流程名称：对应活动场景中的ACTIONNAME
     * @param operateCode 错误码
     * @param ext         错误信息
     */
    public void unKnownErrorCallback(ActionChain actionChain, String action, int operateCode, Map<String, Object> ext) {
        // The message is a fixed English text whatever the context, and the status is
        // STATUS_FAILURE rather than STATUS_ERROR.
        String msg = "Error during purchase.";
        actionChain.finished(action, STATUS_FAILURE, operateCode, msg, ext);
    }

    /**
     * 异常错误回调
     *
     * @param context     运行上下文环境
     * @param actionChain 核心实现链
     * @param action      操作流程名称：对应活动场景中的ACTIONNAME
     * @param operateCode 错误码
     * @param exception   异常
     */
    public void exceptionCallback(Context context, ActionChain actionChain, String action, int operateCode, Exception exception) {
        // Passes a null ext, so the overload below creates a fresh map.
        exceptionCallback(context, actionChain, action, operateCode, exception, null);
    }

    /**
     * 异常错误回调
     *
     * @param context     运行上下文环境
     * @param actionChain 核心实现链
     * @param action      操作流程名称：对应活动场景中的ACTIONNAME
     * @param operateCode 错误码
     * @param exception   异常
     * @param ext         错误信息
     */
    public void exceptionCallback(Context context, ActionChain actionChain, String action, int operateCode,
                                  Exception exception, Map<String, Object> ext) {
        LogHelper.exception(actionName, exception);
        String msg = "Error during purchase.";
        // Without a context the English fallback stays; with one it is replaced by the resource
        // string "r1_gp_purchase_error".
        if (context != null) {
            msg = ResourceUtils.getString(context, "r1_gp_purchase_error");
        }
        if (ext == null) {
            // A map given by the caller is written into directly; a null one is replaced so
            // EXT_MSG always has a map to go into.
            ext = new HashMap<>(4);
        }
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(exception.toString());
        // 只取出最前面的异常信息的报错行
        StackTraceElement[] stackTrace = exception.getStackTrace();
        // Only the top stack frame is kept: the text is the exception's toString, a line
        // separator, then the first frame. An exception with an empty stack trace yields just its
        // toString.
        if (stackTrace.length >= 1) {
            errorMsg.append(System.getProperty("line.separator"));
            errorMsg.append(stackTrace[0].toString());
        }
        ext.put("EXT_MSG", errorMsg.toString());
        actionChain.finished(action, STATUS_ERROR, operateCode, msg, ext);
    }

    /**
     * 网络异常错误回调
     *
     * @param context     运行上下文环境
     * @param actionChain 核心实现链
     * @param action      操作流程名称：对应活动场景中的ACTIONNAME
     * @param operateCode 错误码
     * @param msg         错误信息
     * @param ext         错误信息
     */
    public void netErrorCallback(Context context, ActionChain actionChain, String action, int operateCode,
                                 String msg, Map<String, Object> ext) {
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceUtils.getString(context, "r1_network_error");
        }
        // The prefix is always added, so "timeout" becomes "[10001]timeout" and an empty msg
        // becomes "[10001]" followed by the localized network error text. operateCode reaches
        // finished separately and is not part of the text.
        msg = "[10001]" + msg;
        actionChain.finished(action, STATUS_ERROR, operateCode, msg, ext);
    }

}
