/*
 * Sends an asynchronous request through the HttpManager's createApi builder once the message
 * passes validation, using the message URL as both target and tag, adding its request params and
 * handing the reply to a DefaultOkCallback. Invalid messages are logged and reported to the
 * message's callback instead.
 */
package com.lanrato.riversdk.request.handler;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.HttpManager;

public class AsyncGetRequest extends RequestHandler {
	
	private static final String TAG = "AsyncGetRequest";
	
	public AsyncGetRequest(HttpManager httpProxy) {
        super(httpProxy);
    }

	@Override
	public void execute(NetRequestMessage netMessage) {
		LogHelper.d(TAG, "request message=" + netMessage);
        if (isValidMessage(netMessage)) {
        	httpProxy.createApi()
                    .setUrl(netMessage.getUrl())
                    .setTag((Object) netMessage.getUrl())
                    .setParams(netMessage.getRequestParams())
                    .execute(new DefaultOkCallback(TAG, netMessage));
        } else {
        	LogHelper.e(TAG, "invalid netMessage!!!!!");
	        reportError(netMessage, "invalid netMessage");
        }
	}

}
