/*
 * Base for the asynchronous request handlers: each subclass implements execute for one request
 * kind. reportError hands a message string to the message's callback and does nothing when the
 * message or its callback is null.
 */
package com.lanrato.riversdk.request.handler;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.HttpManager;
import com.lanrato.riversdk.request2.BaseRequest;

public abstract class RequestHandler extends BaseRequest {
    public RequestHandler(HttpManager httpProxy) {
        super(httpProxy);
    }

    public abstract void execute(NetRequestMessage netMessage);

    protected void reportError(NetRequestMessage message, String msg) {
        if (message != null && message.getCallback() != null) {
            message.getCallback().callbackError(msg);
        }
    }
}
