/*
 * Base for blocking request senders: each subclass turns a NetRequestMessage into a NetResponse
 * using the HttpManager given to BaseRequest.
 */
package com.lanrato.riversdk.sync;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.net.HttpManager;
import com.lanrato.riversdk.request2.BaseRequest;

public abstract class SyncRequest extends BaseRequest {

	public SyncRequest(HttpManager proxy) {
		super(proxy);
	}
	
	public abstract NetResponse sendRequest(NetRequestMessage netMessage);
}
