/*
 * Shared base for request handlers, holding the HttpManager and the progress-dialog and error
 * helpers they use. Dialogs live in one static map keyed by a tag, which callers set to the
 * request URL. Any instance can therefore find and dismiss, at finish, a dialog opened at start.
 * Showing and dismissing both run on the UI thread through TaskExecutor. DefaultOkCallback ties
 * these together for string replies: it opens the dialog on start, closes it on success or
 * failure, parses the reply as JSON for the message's callback and routes errors through
 * handleException.
 */
package com.lanrato.riversdk.request2;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.HttpManager;
import com.lanrato.riversdk.parser.StringParser;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * The map is static and shared by every handler; as a WeakHashMap, its entries can disappear
     * once no strong reference to the tag string remains.
     */
    private static WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap();
    protected HttpManager httpProxy;

    public BaseRequest(HttpManager httpProxy) {
        this.httpProxy = httpProxy;
    }

    protected void showProgressDialog(Context context, final String tag) {
        // Dialogs are shown only for an Activity that ActivityUtils.isValid accepts; any other
        // context gets no dialog.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (ActivityUtils.isValid(activity)) {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        // Any dialog already held for this tag is dismissed first, so a second
                        // request to the same URL replaces the earlier dialog and both requests
                        // share one slot.
                        if (BaseRequest.progressDialogs.containsKey(tag)) {
                            ActivityUtils.dismiss(BaseRequest.progressDialogs.remove(tag));
                        }
                        SDKProgressDialog dialog = new SDKProgressDialog(activity);
                        dialog.showDialog();
                        BaseRequest.progressDialogs.put(tag, dialog);
                    }
                });
            }
        }
    }

    /**
     * Empty tags and tags with no held dialog are skipped. The check and the removal both happen
     * on the UI thread.
     */
    protected void dismissProgressDialog(final String tag) {
        if (StringUtils.isNotEmpty(tag)) {
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialogs.containsKey(tag)) {
                        ActivityUtils.dismiss(progressDialogs.remove(tag));
                    }
                }
            });
        }
    }

    protected boolean isValidMessage(NetRequestMessage message) {
        if (message == null || !message.isValid()) {
            return false;
        }
        return true;
    }

    /**
     * A NetRequestCallback receives the Throwable itself through callbackException; any other
     * callback only gets getMessage() through callbackError. Nothing happens when the message or
     * its callback is null.
     */
    protected void handleException(NetRequestMessage message, Throwable t) {
        if (message != null && message.getCallback() != null) {
            ResultCallback callback = message.getCallback();
            if (callback instanceof NetRequestManager.NetRequestCallback) {
                ((NetRequestManager.NetRequestCallback) callback).callbackException(t);
            } else {
                callback.callbackError(t.getMessage());
            }
        }
    }

    /**
     * Inner, non-static class so it can call the enclosing request's dialog and error helpers;
     * requestTag only labels log lines.
     */
    public class DefaultOkCallback extends ResponseCallback<String> {
        private static final String TAG = "DefaultOkCallback";
        final String requestTag;
        final NetRequestMessage message;

        public DefaultOkCallback(String requestTag, NetRequestMessage message) {
            super(new StringParser());
            this.requestTag = requestTag;
            this.message = message;
        }

        public void onStart() {
            if (message != null && message.shouldShowProgress()) {
                showProgressDialog(message.getContext(), message.getUrl());
            }
        }

        public void onSuccess(int requestCode, String resultStr) {
            if (message != null && message.shouldShowProgress()) {
                dismissProgressDialog(message.getUrl());
            }
            LogHelper.i(TAG, "<-------------" + requestTag + " onSuccess------------");
            LogHelper.i(TAG, "url=" + message.getUrl());
            LogHelper.i(TAG, "code=" + requestCode);
            // Reply bodies are not logged for URLs containing "webview_op/pull"; for every other
            // non-null URL the body is logged.
            if (!(message.getUrl() == null || message.getUrl().contains("webview_op/pull"))) {
                LogHelper.i(TAG, "resultStr=" + resultStr);
            }
            if (message.getCallback() == null) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + requestTag + " onSuccess------------>");
                return;
            }
            // A body that is not a JSON object, or a callback that throws ClassCastException on
            // the JSONObject, is handed to onFailure so the error reaches the callback through
            // handleException.
            try {
                JSONObject result = new JSONObject(resultStr);
                message.getCallback().callbackSuccess(result);
                LogHelper.i(TAG, "-------------" + requestTag + " onSuccess------------>");
            } catch (JSONException e) {
                LogHelper.e(TAG, "return success but parse error!!!!");
                onFailure(e);
            } catch (ClassCastException e2) {
                LogHelper.e(TAG, "callback error!!!!");
                onFailure(e2);
            }
        }

        public void onFailure(Throwable t) {
            if (message != null && message.shouldShowProgress()) {
                dismissProgressDialog(message.getUrl());
            }
            LogHelper.i(TAG, "<-------------" + requestTag + " onFailure------------");
            t.printStackTrace();
            LogHelper.exception(TAG, t);
            LogHelper.i(TAG, "url=" + message.getUrl());
            if (message.getCallback() == null) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + requestTag + " onFailure------------>");
                return;
            }
            handleException(message, t);
            LogHelper.i(TAG, "-------------" + requestTag + " onFailure------------>");
        }
    }
}
