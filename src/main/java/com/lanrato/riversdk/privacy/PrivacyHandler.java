/*
 * Chain of privacy handlers: each instance holds the next one, and handle either ends the event
 * with a callback or moves it on. A pending event goes to decideResult, which subclasses override,
 * and applyResult turns that choice into agreement (move on), refusal (callback now) or drop (stop
 * without callback). Agreement reaches the callback only after the last handler, while refusal
 * ends the chain at once. Example with A then B: A passes, the state resets to pending, B decides;
 * if B also passes, the callback's onAgree runs.
 */
package com.lanrato.riversdk.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class PrivacyHandler {
    protected static final int RESULT_PASS = 0;
    protected static final int RESULT_INTERCEPT = 1;
    protected static final int RESULT_DROP = 2;

    protected Activity activity;
    protected PrivacyEvent currentEvent;
    /**
     * A null next marks this handler as the end of the chain.
     */
    private final PrivacyHandler next;

    public PrivacyHandler(Activity activity, PrivacyHandler next) {
        this.activity = activity;
        this.next = next;
    }

    private void notifyCallback(PrivacyEvent event) {
        // With no params or no callback the event ends silently.
        if (event != null && event.getParams() != null && event.getParams().getCallback() != null) {
            PrivacyCallback callback = event.getParams().getCallback();
            // Any state other than agreed, including pending, is reported as a refusal.
            if (event.state == PrivacyEvent.STATE_AGREED) {
                callback.onAgree();
            } else {
                callback.onRefuse();
            }
        }
    }

    private void proceed(PrivacyEvent event) {
        passToNext(event);
    }

    private void passToNext(PrivacyEvent event) {
        if (next != null) {
            // Resetting to pending makes the next handler run its own decideResult instead of
            // taking the already-agreed branch and passing the event straight on.
            event.state = PrivacyEvent.STATE_PENDING; // reset state
            next.handle(event);
        } else {
            notifyCallback(event);
        }
    }

    // 用户未同意，结束回调动作
    // 用户已同意，继续流程传递下去，直至放行到回调方
    // 用户未表态，对事件做具体处理
    public final void handle(PrivacyEvent event) {
        // Kept so subclasses can reach the event being handled, for example inside decideResult.
        this.currentEvent = event;

        // 1. 用户拒绝隐私政策，需放行回调方立即操作
        if (event.state == PrivacyEvent.STATE_REFUSED) {
            // A refused event skips every remaining handler.
            notifyCallback(event);
            // 2. 用户已同意隐私政策，用户表明了意图继续走流程
        } else if (event.state == PrivacyEvent.STATE_AGREED) {
            // An event that is already agreed when handle is called skips this handler's decision.
            proceed(event);
        } else {
            // 3. 用户没有明确意图的情况下，对事件做处理
            int result = decideResult(event);
            applyResult(event, result);
        }
    }

    protected void applyResult(PrivacyEvent event, int result) {
        switch (result) {
            case RESULT_PASS:
                event.state = PrivacyEvent.STATE_AGREED;
                proceed(event);
                break;
            case RESULT_INTERCEPT:
                event.state = PrivacyEvent.STATE_REFUSED;
                notifyCallback(event);
                break;
            case RESULT_DROP:
                // Neither the callback nor the next handler is called, and the event stays
                // pending, so a later handle call on it runs decideResult again.
                event.state = PrivacyEvent.STATE_PENDING;
                break;
            default:
                event.state = PrivacyEvent.STATE_PENDING;
                LogHelper.e("Invalid result: " + result);
                break;
        }
    }

    /**
     * The base handler passes every event.
     */
    protected int decideResult(PrivacyEvent event) {
        return RESULT_PASS;
    }
}
