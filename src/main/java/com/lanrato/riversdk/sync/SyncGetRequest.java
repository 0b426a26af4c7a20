/*
 * Sends a request synchronously, blocking the calling thread until the HTTP call finishes. A
 * message that fails isValidMessage, or an IOException, is turned into a NetResponse carrying the
 * error text instead of an exception.
 */
package com.lanrato.riversdk.sync;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.net.HttpManager;

import java.io.IOException;

import okhttp3.Response;

public class SyncGetRequest extends SyncRequest {

	private static String TAG = SyncGetRequest.class.getSimpleName();
			
	public SyncGetRequest(HttpManager proxy) {
		super(proxy);
	}
	
	@Override
	public NetResponse sendRequest(NetRequestMessage netMessage) {
        LogHelper.d(SyncGetRequest.class.getSimpleName(), "request message=" + netMessage);
	    if (!isValidMessage(netMessage)) {
	        LogHelper.e(TAG, "invalid netMessage!!!!!");
	        return new NetResponse("invalid message");
	    }
	    
	    try {
            // The call is built from httpProxy.createApi(), and the URL also serves as the request
            // tag.
            Response response = httpProxy.createApi().setUrl(netMessage.getUrl())
                .setTag(netMessage.getUrl())
                .setParams(netMessage.getRequestParams())
                .executeSync();
            return new NetResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            return new NetResponse(e.getMessage());
        }    
	}
}
