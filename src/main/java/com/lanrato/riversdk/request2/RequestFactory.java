/*
 * Chooses a handler from the message's integer request method. createHandler returns asynchronous
 * handlers and createMediaHandler returns synchronous ones. Both return null for codes they do not
 * map, so callers must check the result.
 */
package com.lanrato.riversdk.request2;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.request.handler.AsyncGetRequest;
import com.lanrato.riversdk.request.handler.AsyncPostRequest;
import com.lanrato.riversdk.request.handler.DownloadRequest;
import com.lanrato.riversdk.request.handler.RequestHandler;
import com.lanrato.riversdk.request.handler.UploadRequest;
import com.lanrato.riversdk.net.HttpManager;
import com.lanrato.riversdk.sync.SyncGetRequest;
import com.lanrato.riversdk.sync.SyncPostRequest;
import com.lanrato.riversdk.sync.SyncRequest;

public class RequestFactory {
    public static RequestHandler createHandler(HttpManager httpProxy, NetRequestMessage netMessage) {
        // Mapping: 2 to AsyncGetRequest, 4 to AsyncPostRequest, 5 to UploadRequest, 6 to
        // DownloadRequest; a message with code 1 or 3 gets null here and belongs to
        // createMediaHandler.
        switch (netMessage.getRequestMethod()) {
            case 2:
                return new AsyncGetRequest(httpProxy);
            case 4:
                return new AsyncPostRequest(httpProxy);
            case 5:
                return new UploadRequest(httpProxy);
            case 6:
                return new DownloadRequest(httpProxy);
            default:
                return null;
        }
    }

    public static SyncRequest createMediaHandler(HttpManager httpProxy, NetRequestMessage netMessage) {
        // Only code 1 gives SyncGetRequest and code 3 gives SyncPostRequest.
        switch (netMessage.getRequestMethod()) {
            case 1:
                return new SyncGetRequest(httpProxy);
            case 3:
                return new SyncPostRequest(httpProxy);
            default:
                return null;
        }
    }
}
