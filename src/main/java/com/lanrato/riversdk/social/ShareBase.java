/*
 * Base for the platform sharers. Each subclass constructor sets shareManager, and the helpers here
 * turn outcomes into SDKCallback results with a single msg entry. A failure keeps its own code,
 * and a cancel always uses -1.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.sharing.SocialShareRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareBase implements ShareApi {

    protected SocialShareRequest shareManager;

    public void reportResult(int code, String msg, SDKCallback SDKCallback) {
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("msg", msg);
        SDKCallback.onResult(code, infoMap);
    }

    @Override
    public void onActivityResult(Activity acitivity, int requestCode, int resultCode, Intent data) {
        // Does nothing if no subclass has set shareManager.
        if (shareManager != null) {
            shareManager.handleActivityResult(acitivity, requestCode, resultCode, data);
        }
    }

    public void reportCancel(Context context, SDKCallback SDKCallback) {
        // The cancel text is a localized resource, so the Context passed in must be able to
        // resolve it.
        String cancel = ResourceUtils.getString(context,"r1_user_cancel");
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("msg", cancel);
        SDKCallback.onResult(-1, infoMap);
    }

    @Override
    public void init(Context context) {
        if (shareManager != null) {
            // Initialization here only logs out of the platform request.
            shareManager.logout(context);
        }
    }
}
