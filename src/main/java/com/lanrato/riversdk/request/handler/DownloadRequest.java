/*
 * Downloads a file for a valid request message into the directory named by its file path. execute
 * validates the message. download then prepares that directory and builds a DownloadCallback,
 * which shows or hides the progress dialog, logs progress and passes the resulting File or any
 * failure to the message's callback. Finally it enqueues the URL with that callback on the
 * HttpManager.
 */
package com.lanrato.riversdk.request.handler;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.HttpManager;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.download.DownloadCallback;

import java.io.File;

public class DownloadRequest extends RequestHandler {
	private static final String TAG = "DownloadReuqest";
	
	public DownloadRequest(HttpManager httpProxy) {
        super(httpProxy);
    }

    @Override
    public void execute(NetRequestMessage netMessage) {
        LogHelper.d(TAG, "request message=" + netMessage);
        if (isValidMessage(netMessage)) {
            // Exceptions thrown while preparing or enqueuing the download are printed here and are
            // not passed to the message's callback.
            try {
                download(netMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	LogHelper.e(TAG, "invalid netMessage!!!!!");
	        reportError(netMessage, "invalid netMessage");
        }
    }

    public void download(final NetRequestMessage message) {
    	// Without a file path nothing is enqueued; the callback receives "file does not exist!"
    	// and the method returns.
    	if (StringUtils.isEmpty(message.getFilePath())) {
	        message.getCallback().callbackError("file does not exist!");
	        return;
	    }
	    File targetFile = new File(message.getFilePath());
	    // mkdirs creates the path and any missing parents as directories, so the path names the
	    // target folder while getFileName names the file inside it.
	    if (!targetFile.exists()) {
	        targetFile.mkdirs();
	    }
	    DownloadCallback callback = new DownloadCallback(message.getFilePath(), message.getFileName()) {
	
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
	        public void onSuccess(File returnData) {
	        	LogHelper.i(TAG, "-------------" + TAG + " onSuccess------------");
				LogHelper.i(TAG, "url=" + message.getUrl());
	        	if (message.getCallback() == null) {
	        		LogHelper.e(TAG, "callback is null!!!!");
	        		return;
	        	}
	        	// A ClassCastException thrown by callbackSuccess is rerouted to onFailure, so the
	        	// caller still hears about it through handleException.
	        	try {
	        		message.getCallback().callbackSuccess(returnData);
	        	} catch (ClassCastException cce) {
		        	onFailure(cce);
	        	}
	        }
	
	        @Override
	        public void onFailure(Exception e) {
	        	e.printStackTrace();
	        	LogHelper.exception(TAG, e);
                LogHelper.i(TAG, "-------------" + TAG + " onFailure------------");
				LogHelper.i(TAG, "url=" + message.getUrl());
				if (message.getCallback() == null) {
	        		LogHelper.e(TAG, "callback is null!!!!");
	        		return;
	        	}
                handleException(message, e);
	        }
	
	        @Override
	        public void onUIProgress(Progress progress) {
	        	// Bytes are multiplied by 100 before dividing so integer division keeps the
	        	// percentage: 300 of 1200 bytes gives 30000 / 1200 = 25.
	        	Long percent=progress.getCurrentBytes()*100/progress.getTotalBytes();
                LogHelper.i(TAG, "-------------" + TAG + " onUIProgress------------");
				LogHelper.i(TAG, "url=" + message.getUrl());
				LogHelper.w(TAG, "progress:" + percent +"%");
	        }
	    };
	    httpProxy.enqueueDownload(message.getUrl(), callback);
    }
}
