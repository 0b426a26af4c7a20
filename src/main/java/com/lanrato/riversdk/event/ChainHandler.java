/*
 * Base of a chain of responsibility for FlowEvents, where each handler holds a context and the
 * next handler, and handle routes an event by its type. A result-type event goes straight to the
 * event's callback. A forward-type event goes to handleForward, which by default passes it on. Any
 * other type asks getResult, whose subclass override chooses between forwarding and answering now.
 * The last handler in the chain answers through the callback instead of forwarding.
 */
package com.lanrato.riversdk.event;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class ChainHandler {
    protected static final int HANDLE_FORWARD = 0;
    protected static final int HANDLE_RESULT = 1;

    protected Context context;
    private final ChainHandler next;

    public ChainHandler(Context context, ChainHandler next) {
        this.context = context;
        this.next = next;
    }

    /**
     * Nothing is reported when the event, its data or its callback is null, so such an event
     * simply ends here.
     */
    private void notifyResult(FlowEvent event) {
        if (null != event && null != event.getData() && null != event.getData().getCallback()) {
            FlowEvent.EventData data = event.getData();
            data.getCallback().onResult(data.getStatusCode(), data.getParams());
        }
    }

    /**
     * The event must be non-null, because its type is read before any check.
     */
    public final void handle(FlowEvent event) {
        if (event.type == FlowEvent.EVENT_RESULT) {
            //透传结果
            notifyResult(event);
        }else if(event.type == FlowEvent.EVENT_FORWARD){
            handleForward(event);
        } else {
            int result = getResult(event);
            handleByResult(event,result);
        }
    }

    protected void handleForward(FlowEvent event){
        passToNext(event);
    }

    protected void passToNext(FlowEvent event) {
        if (next != null) {
            next.handle(event);
        } else {
            //接到的最后一条消息，则返回结果
            notifyResult(event);
        }
    }

    protected void handleByResult(FlowEvent event, int result) {
        if (result == HANDLE_FORWARD) {
            handleForward(event);
        } else if (result == HANDLE_RESULT) {
            notifyResult(event);
        } else {
            LogHelper.e("Invalid result: " + result);
        }
    }

    //默认交给下一个处理者
    protected int getResult(FlowEvent event){
        return HANDLE_FORWARD;
    }
}
