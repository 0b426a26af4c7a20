/*
 * Uploads a local file for a valid request message. execute validates the message and calls
 * upload, which checks that the file exists and pairs it with the message's file name. upload then
 * sends the pair with the message's params through the createThirdApi builder. The
 * ProgressCallback shows and hides the progress dialog keyed by the URL, logs progress, parses the
 * string reply as JSON for the message's callback and sends any failure through handleException.
 */
package com.lanrato.riversdk.request.handler;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.HttpManager;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.parser.StringParser;
import com.lanrato.riversdk.progress.ProgressCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest extends RequestHandler {
	
	private static final String TAG = "UploadRequest";
	
	public UploadRequest(HttpManager httpProxy) {
        super(httpProxy);
    }
	
	private void upload(final NetRequestMessage message) {
	    File uploadFile = new File(message.getFilePath());
	    // A missing file ends the upload before any request is built; the callback gets "file does
	    // not exist!".
	    if (!uploadFile.exists()) {
	        message.getCallback().callbackError("file does not exist!");
	        return;
	    }
	    Pair<String, File> mediaPair = new Pair<String, File>(message.getFileName(), uploadFile);
	    
	    
	    ProgressCallback<String> callback = new ProgressCallback<String>(new StringParser()) {
	        @Override
	        public void onUIStart() {
                if (message != null && message.shouldShowProgress()) {
                    showProgressDialog(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onUIFinish() {
                if (message != null && message.shouldShowProgress()) {
                    dismissProgressDialog(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Multiplying by 100 first keeps integer precision: 512 of 2048 bytes gives 51200
                // / 2048 = 25, whereas dividing first would give 0.
                Long percent = progress.getCurrentBytes()*100/progress.getTotalBytes();
                LogHelper.i(TAG, "-------------" + TAG + " onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG, "progress:" + percent +"%");
            }
	
	        @Override
	        public void onSuccess(int requestCode, String resultStr) {
	        	LogHelper.i(TAG, "-------------" + TAG + " onSuccess------------");
	        	LogHelper.i(TAG, "url=" + message.getUrl());
	        	LogHelper.i(TAG, "code=" + requestCode);
	        	LogHelper.i(TAG, "resultStr=" + resultStr);
	
	        	// Without a callback the reply is only logged.
	        	if (message.getCallback() == null) {
	        		LogHelper.e(TAG, "callback is null!!!!");
	        		return;
	        	}
	        	
	        	JSONObject result = null;
	            // A reply that is not a JSON object, or a callback that throws ClassCastException
	            // on the JSONObject, is rerouted to onFailure so the caller still receives an
	            // error.
	            try {
	            	result = new JSONObject(resultStr);
	            	
	            	message.getCallback().callbackSuccess(result);
	            	
	            } catch (JSONException jse) {
	            	LogHelper.e(TAG, "return success but parse error!!!!");
	            	onFailure(jse);
	            } catch (ClassCastException cce) {
	            	LogHelper.e(TAG, "callback error!!!!");
	            	onFailure(cce);
	            }
	        }
	
	        @Override
	        public void onFailure(Throwable t) {
	        	t.printStackTrace();
		        LogHelper.exception(TAG, t);
                LogHelper.i(TAG, "-------------" + TAG + " onFailure------------");
				LogHelper.i(TAG, "url=" + message.getUrl());
				if (message.getCallback() == null) {
	        		LogHelper.e(TAG, "callback is null!!!!");
	        		return;
	        	}
	        	// handleException passes the Throwable itself to a NetRequestCallback and only its
	        	// message to other callbacks.
	        	handleException(message, t);
	        }
	    };
	    httpProxy.createThirdApi()
                    .setUrl(message.getUrl())
                    .setTag((Object) message.getUrl())
                    .setFile(mediaPair)
                    .setParams(message.getRequestParams())
                    .execute(callback);
	}

	@Override
	public void execute(NetRequestMessage netMessage) {
		LogHelper.d(TAG, "request message=" + netMessage);
        if (isValidMessage(netMessage)) {
            // Any exception thrown while building or sending the upload is reported to the
            // callback as "upload failed: " followed by the exception message.
            try {
                upload(netMessage);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(netMessage, "upload failed: " + e.getMessage());
            }
        } else {
        	LogHelper.e(TAG, "invalid netMessage!!!!!");
	        reportError(netMessage, "invalid netMessage");
        }
	}

}
