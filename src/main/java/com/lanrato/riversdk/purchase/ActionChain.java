/*
 * Runs a list of purchase steps one after another, handing each started step a fresh chain object
 * whose index points at the step after it. proceed starts the step at an index; once the index
 * passes the end, it reports the last step's stored result instead. Steps report back through
 * finished, which posts the work through TaskExecutor and routes it by status to handleSuccess,
 * handleError, handleFailed or handleCancel. Subclasses override createChain so every later chain
 * keeps their type, and override the handle methods to branch on the step name. All chains of one
 * run share the same actions list, and each chain passes on the indexes started so far in
 * indexFlow.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.callback2.PurchaseResultHandler;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseServer;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.purchase.action.PurchaseAction;
import com.lanrato.riversdk.purchase2.PurchaseFlow;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ActionChain implements PurchaseAction.ActionChain {
    public static final String LOG_TAG = "ActionChain";
    public static final String ERROR_MESSAGE = "Error during purchase.";

    /**
     * Position of the next step to start. The step this chain was handed to sits at index - 1,
     * which is why the result handlers read actions.get(index - 1).
     */
    public final int index;
    /**
     * Held softly, so getContext can return null once the reference is cleared. Every later chain
     * is built from this value.
     */
    private SoftReference<Context> contextRef;
    /**
     * createChain passes this same list instance to every chain, so insertAction, prependActions
     * and appendActions change what all chains of the run see.
     */
    public List<PurchaseAction> actions;
    public PurchaseHandler purchaseHandler;
    public PurchaseInfo purchaseInfo;
    public com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction;
    public PurchaseServer purchaseManager;
    private PurchaseListener callback;
    public List<PurchaseAction> prependedActions = new ArrayList<>();
    public List<PurchaseAction> appendedActions = new ArrayList<>();
    public com.lanrato.riversdk.purchase2.PurchaseListener listener;
    public PurchaseFlow chainConfig;
    /**
     * Decimal step indexes already started in this run, joined in order. For example, steps 0, 1
     * and 2 followed by a jump to 5 give "0125"; getFlowIndex reads this string to find which step
     * ran before a given one.
     */
    public String indexFlow;

    public ActionChain(
            Context context,
            List<PurchaseAction> actions,
            int index,
            PurchaseHandler purchaseHandler,
            com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction) {
        // This constructor starts with an empty flow and builds the first chain of a run.
        this.contextRef = new SoftReference<>(context);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.purchaseManager = purchaseAction.getServerAction();
        // The result handler wraps this chain together with the request's own listener. All four
        // outcome methods below go through it.
        this.callback = createCallback(purchaseAction);
        this.listener = purchaseAction.getActionListener();
        this.chainConfig = purchaseAction.getLimitedStrategy();
        this.indexFlow = "";
    }

    public ActionChain(
            Context context,
            List<PurchaseAction> actions,
            int index,
            PurchaseHandler purchaseHandler,
            com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction,
            String actionFlow) {
        // This constructor builds the chains after the first and carries over the flow recorded so
        // far.
        this.contextRef = new SoftReference<>(context);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.purchaseManager = purchaseAction.getServerAction();
        this.callback = createCallback(purchaseAction);
        this.listener = purchaseAction.getActionListener();
        this.chainConfig = purchaseAction.getLimitedStrategy();
        this.indexFlow = actionFlow;
    }

    protected ActionChain createChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        // Builds the next chain from this chain's context through getContext, which may be null.
        // Subclasses override this so the whole run stays on their type.
        return new ActionChain(getContext(), actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    private PurchaseListener createCallback(com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction) {
        return new PurchaseResultHandler(this, purchaseAction.getPurchaseListener());
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    @Override
    public void proceed(Object params) {
        // Starts the step at this chain's own index, which is the step after the one that just
        // reported.
        proceed(params, index);
    }

    @Override
    public void proceed(Object params, int index) {
        LogHelper.d(LOG_TAG, "proceed index = " + index + " params=" + StringUtils.toJson(params));
        // A negative index throws instead of being reported through the callback.
        if (index < 0) {
            throw new RuntimeException("proceed error index = " + index);
        } else if(index >= actions.size()) {
            LogHelper.w(LOG_TAG, index + " out of bounds!!");
            PurchaseResult result = actions.get(index - 1).getPurchaseResult();
            LogHelper.d(LOG_TAG, "pre index="+(index - 1)+" purchaseResult=" + StringUtils.toJson(result));
            if(result == null) {
                LogHelper.w(LOG_TAG, "pre purchaseResult is null!!callback failed!!");
                // 10000 is the generic code used when no result was recorded.
                onFailure(10000, ERROR_MESSAGE);
            } else if(!result.isSuccess()) {
                LogHelper.w(LOG_TAG, "pre purchaseResult is failed!!code="+result.getCode()+" msg:"+result.getMsg());
                onFailure(result.getCode(), result.getMsg());
            } else {
                try {
                    // A ClassCastException raised while delivering the result becomes a failure
                    // with the generic code.
                    onSuccess(result.getResult());
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    onFailure(10000, ERROR_MESSAGE);
                }
            }
        } else {
            PurchaseAction currentAction = actions.get(index);
            LogHelper.d(LOG_TAG, "proceed index = " + index + " currentAction is " + currentAction.actionName);
            // A cancelled request stops only at steps marked cancelable; other steps still start.
            if (isCancelled() && currentAction.isCancelable()) {
                LogHelper.d(LOG_TAG, "user cancel! currentAction is " + currentAction.actionName);
                onCancel();
            } else {
                // Appends to this chain's flow before it is passed on, so the next chain's flow
                // always ends with the index of the step it was handed to. For example, "01" at
                // index 2 becomes "012".
                indexFlow += index;
                // The step receives a new chain at index + 1. The run continues from there when
                // the step calls finished or proceed on it.
                currentAction.start(createChain(getContext(), actions, index + 1, purchaseHandler, purchaseAction, indexFlow), params);
            }
        }
    }

    /**
     * Inserts into the shared list, and index may equal the size to append. Returns false for a
     * null action or an index outside 0..size, leaving the list unchanged. Inserting at or before
     * a chain's index shifts the later steps for every chain of the run.
     */
    public boolean insertAction(int index, PurchaseAction action) {
        if (action == null) {
            return false;
        }
        if(index < 0 || index > actions.size()) {
            return false;
        }
        actions.add(index, action);
        return true;
    }

    /**
     * Returns the first position whose actionName matches exactly. An empty name or no match gives
     * -1, for which proceed throws.
     */
    public int indexOfAction(String actionName) {
        if(StringUtils.isEmpty(actionName)) {
            return -1;
        }
        for(int i=0; i<actions.size(); i++) {
            String name = actions.get(i).actionName;
            if(actionName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dispatch is posted to the main thread, so all handlers and listener callbacks run there,
     * not the caller's. Status 1 means success, 2 error, -1 cancel, and any other value failed.
     */
    @Override
    public void finished(
            String step,
            int statusCode,
            int errorCode,
            String errorMsg,
            Map<String, Object> ext) {
        LogHelper.d(LOG_TAG, "finished step=" + step + " statusCode=" + statusCode + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                switch (statusCode) {
                    case 1:
                        handleSuccess(step, errorCode, errorMsg, ext);
                        break;
                    case 2:
                        handleError(step, errorCode, errorMsg, ext);
                        break;
                    case -1:
                        handleCancel(step, errorCode, errorMsg, ext);
                        break;
                    default:
                        handleFailed(step, errorCode, errorMsg, ext);
                }
            }
        });
    }

    protected void handleSuccess(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(LOG_TAG, "handleCallbackSuccess step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        if(actions != null && index >= 0 && index <= actions.size()) {
            // The step that reported is read at index - 1. Its stored PurchaseResult decides the
            // outcome, not the status code alone.
            PurchaseAction currentAction = actions.get(index - 1);
            // This code is derived from the step name and is used when there is no result or it
            // cannot be cast.
            int code = PurchaseAction.getErrorCodeByStep(step);
            PurchaseResult purchaseResult = currentAction.getPurchaseResult();
            LogHelper.d(LOG_TAG, "curr purchaseResult="+StringUtils.toJson(purchaseResult));
            if(purchaseResult == null) {
                onFailure(code, ERROR_MESSAGE);
            } else {
                try {
                    if(purchaseResult.isSuccess()) {
                        // Only a successful result reaches handleResult, the hook that subclasses
                        // override per step. The params passed are the ones the reporting step was
                        // started with.
                        handleResult(step, purchaseResult, currentAction.getParams());
                    } else {
                        // A step that reports status 1 but stored a failed result still ends the
                        // run with that result's code and message.
                        onFailure(purchaseResult.getCode(), purchaseResult.getMsg());
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    onFailure(code, ERROR_MESSAGE);
                }
            }
        } else {
            onFailure(10000, ERROR_MESSAGE);
        }
    }

    /**
     * By default the next step starts with the same params the finished step received.
     */
    protected void handleResult(String step, PurchaseResult purchaseResult, Object params) {
        proceed(params);
    }

    protected void handleError(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(LOG_TAG, "handleCallbackError step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // By default an error ends the run through onError, carrying the step's code, message and
        // extras.
        onError(errorCode, errorMsg, ext);
    }

    protected void handleFailed(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(LOG_TAG, "handleCallbackFailed step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // When extras are present, a failure becomes onError so the extras reach the listener;
        // without extras it becomes onFailure.
        if(ext != null) {
            onError(errorCode, errorMsg, ext);
        } else {
            onFailure(errorCode, errorMsg);
        }
    }

    protected void handleCancel(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(LOG_TAG, "handleCallbackCancel step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        // Likewise, a cancel that carries extras is reported as an error, not as a cancel.
        if(ext != null) {
            onError(errorCode, errorMsg, ext);
        } else {
            onCancel();
        }
    }

    /**
     * Returns the step that reported to this chain (index - 1), or step 0 for the first chain.
     * Returns null when the list is null or the position is past its end.
     */
    protected PurchaseAction getCurrentAction() {
        int actionIndex = index;
        if(actionIndex != 0) {
            actionIndex = index - 1;
        }
        return actions != null && actionIndex < actions.size() ? actions.get(actionIndex) : null;
    }

    public void prependActions(PurchaseAction... actions) {
        if(actions != null && actions.length > 0) {
            // Arrays.asList gives a fixed-size view of the varargs array. The steps are added to
            // the shared list at position 0, shifting every existing step by the number added.
            this.prependedActions = Arrays.asList(actions);
            this.actions.addAll(0, this.prependedActions);
        }
    }

    public void appendActions(PurchaseAction... actions) {
        if(actions != null && actions.length > 0) {
            // These steps go at the end of the shared list, so they run after all current steps.
            this.appendedActions = Arrays.asList(actions);
            this.actions.addAll(this.appendedActions);
        }
    }

    public void setListener(com.lanrato.riversdk.purchase2.PurchaseListener listener) {
        this.listener = listener;
    }

    // Looks up, in the recorded indexFlow, the index that ran right before currentIndex
    protected int getFlowIndex(int currentIndex) {
        // With no flow recorded yet this returns -1, and callers then fall back to currentIndex -
        // 1.
        if(StringUtils.isEmpty(indexFlow)) {
            return -1;
        }
        // Finds the first occurrence of the index's decimal text anywhere in the flow string.
        int index = indexFlow.indexOf(String.valueOf(currentIndex));
        if(index == -1) {
            // If the index is not in the flow yet, the last started step is taken. For example,
            // flow "012" with currentIndex 3 gives 2.
            return Integer.parseInt(indexFlow.substring(indexFlow.length() - 1));
        }
        // Otherwise it returns the single character before the match. For example, flow "0125"
        // with currentIndex 5 gives 2 rather than 4, so a jump made with proceed(params, index) is
        // traced back to the step that made it.
        return Integer.parseInt(indexFlow.substring(index - 1, index));
    }

    public boolean isCancelled() {
        // This depends only on the request object; a null request counts as not cancelled.
        return purchaseAction != null && purchaseAction.isCancelled();
    }

    /**
     * These four outcome methods are where the handlers end a run. Subclasses override them to add
     * extras or clear state before calling through.
     */
    public void onSuccess(Object object) {
        if (callback != null) {
            callback.onSuccess(object);
        }
    }

    public void onError(int code, String msg, Map<String, Object> extra) {
        if (callback != null) {
            callback.onError(code, msg, extra);
        }
    }

    public void onFailure(int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
