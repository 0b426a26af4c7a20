/*
 * Follows the same flow as SyncGetRequest, blocking until the call finishes, but builds the call
 * from httpProxy.createSecondApi() instead of createApi().
 */
package com.lanrato.riversdk.sync;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.net.HttpManager;

import java.io.IOException;

import okhttp3.Response;

public class SyncPostRequest extends SyncRequest {

	private static String TAG = SyncPostRequest.class.getSimpleName();
			
	public SyncPostRequest(HttpManager proxy) {
		super(proxy);
	}
	
	@Override
	public NetResponse sendRequest(NetRequestMessage netMessage) {
        LogHelper.d(SyncPostRequest.class.getSimpleName(), "request message=" + netMessage);
	    if (!isValidMessage(netMessage)) {
	        LogHelper.e(TAG, "invalid netMessage!!!!!");
	        return new NetResponse("invalid message");
	    }
	    
	    try {
            Response response = httpProxy.createSecondApi().setUrl(netMessage.getUrl())
                .setTag(netMessage.getUrl())
                .setParams(netMessage.getRequestParams())
                .executeSync();
            return new NetResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            // A network failure becomes an error NetResponse carrying the IOException message, so
            // callers check the response instead of catching.
            return new NetResponse(e.getMessage());
        }    
	}
}
