/*
 * Holds a log-upload result received through onResult and passes it to LogStrategy when init runs.
 * onResult must come first: it stores the parsed "SDK_LOG" part of the result in logData, which
 * isReady reports on, and init does nothing while logData is still null.
 */
package com.lanrato.riversdk.logupload;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.logupload2.BundleConverter;
import com.lanrato.riversdk.logupload2.LogStrategy;
import com.lanrato.riversdk.trigger.BaseTrigger;

import org.json.JSONObject;

public class LogUploadAction extends BaseTrigger {
    private static final String TAG = "LogUploadAction";
    private JSONObject logData;

    public LogUploadAction(String name) {
        super(name);
    }

    @Override
    public boolean isReady() {
        // Ready only after onResult has stored a non-null parsed result.
        return this.logData != null;
    }

    @Override
    public void init(Context context) {
        // With no stored result there is nothing to convert, so init returns without saving or
        // uploading.
        if (this.logData != null) {
            LogStrategy.saveAndUpload(context, com.lanrato.riversdk.logupload2.BundleConverter.parseCreateUploadResult(this.logData));
        }
    }

    @Override
    public void trigger(Context context, Trigger trigger) {
    }

    @Override
    public int getTriggerType() {
        return 1;
    }

    @Override
    public Bundle buildBundle(Object ptmData) {
        // ptmData is ignored; the bundle is built the same way on every call.
        return com.lanrato.riversdk.logupload2.BundleConverter.createBundleWithUploadId("");
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onResult(int resultCode, JSONObject logResult, Object params) {
        // A null result leaves any earlier logData in place, so isReady keeps its previous answer.
        if (logResult == null) {
            return;
        }
        logData = parseResult("SDK_LOG", logResult);
        LogHelper.i(getTag(), "logResult :" + StringUtils.valueOf(logData));
    }
}
