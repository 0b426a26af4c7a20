/*
 * Forwards purchase result reports to a handler looked up through Router, so callers need no
 * direct dependency on the analytics side. Both reportResult overloads take the same status fields
 * and differ only in whether the payload is a PurchaseInfo or a StorePurchaseData. When no handler
 * can be found, the report is silently dropped.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router.Router;

/**
 * 内购统计代理：将结果转发给通过 Router 获取的 PurchaseAnalyzeHandler
 */
public class PurchaseAnalyzeProxy {

    private static PurchaseAnalyzeHandler analyzeHandler = null;


    public static void reportResult(Context context, int result, int errorCode, String errorMess, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        if (getAnalyzeHandler() != null) {
            analyzeHandler.reportResult(context, result, errorCode, errorMess, platform, purchaseInfo);
        }
    }

    public static void reportResult(Context context, int result, int errorCode, String errorMess, PlatformInfo.Platform platform, StorePurchaseData data) {
        if (getAnalyzeHandler() != null) {
            analyzeHandler.reportResult(context, result, errorCode, errorMess, platform, data);
        }
    }

    /**
     * Lazily resolves the handler and caches it once non-null; if Router returns null, the lookup
     * is retried on every later report.
     */
    private static PurchaseAnalyzeHandler getAnalyzeHandler() {
        if (analyzeHandler == null) {
            analyzeHandler = Router.getInstance().navigation(PurchaseAnalyzeHandler.class);
        }

        return analyzeHandler;
    }
}
