/*
 * Turns raw purchase results into what the caller receives. The factory methods wrap a
 * ResultCallback3 in PurchaseResultCallback. Its onResult packs the store platform, purchase info,
 * status code and params into a FlowEvent and hands it to a chain of stages: status-code
 * unification, an optional failure upload, then the error tip. The wrapped callback travels inside
 * the event data. reportPurchaseResultWithUpload passes the same wrapper to
 * BasePurchasePresenter.reportError. The class-wide suppressTips flag and a theme color of -1 both
 * turn tip dialogs off. The bracket parsers and the code-to-resource table serve the deprecated
 * onResult_Old path, which builds its own dialogs.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.lanrato.riversdk.event.ChainHandler;
import com.lanrato.riversdk.event.FlowEvent;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.purchase.stage.PurchaseErrorTipStage;
import com.lanrato.riversdk.purchase.stage.PurchaseFailureStage;
import com.lanrato.riversdk.purchase.stage.UnitedStatusCodeStage;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseUtils {

    /**
     * In onResult_Old, this text after the bracket combined with code 6 selects the
     * lack-of-permission tip instead of the generic one.
     */
    public static final String DATA_NULL_MSG = "data is null";
    /**
     * Static, so one setting covers every PurchaseResultCallback in the process; it is read each
     * time a result arrives, not when the wrapper is built.
     */
    private static boolean suppressTips = false;

    /**
     * 匹配前缀为[]的子串
     *
     * @param errorStr
     * @return [code][msg]msg
     */
    public static List<String> parseBracketedParts(String errorStr) {
        try {
            // Both bracket groups are greedy and find() allows leading text, so "[a][b][c]d"
            // yields "a][b", "c", "d" because the last "][" splits the first two parts.
            Matcher matcher = Pattern.compile("\\[(.*)\\]\\[(.*)\\](.*)").matcher(errorStr);
            // No match gives null rather than an empty list, so callers must null-check.
            if (!matcher.find()) return null;
            List<String> result = new ArrayList<>();
            result.add(matcher.group(1));
            result.add(matcher.group(2));
            result.add(matcher.group(3));
            return result;
        } catch (Exception e) {
            // A null errorStr makes matcher() throw, which lands here and yields null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Affects wrappers already created as well as later ones, since isTipSuppressed reads the
     * field at result time.
     */
    public static void setSuppressTips(boolean toSuppress) {
        suppressTips = toSuppress;
    }

    /**
     * Maps numeric error codes to string-resource names that onResult_Old resolves through
     * ResourceUtils; several codes share one name, and an unlisted code returns null from get,
     * which means no localized hint.
     */
    @Deprecated
    public static SparseArray<String > errorCodeMessages = new SparseArray<>(16) ;

    static {
        errorCodeMessages.put(-3, "r1_gp_service_disconnect");
        errorCodeMessages.put(-2, "r1_gp_purchase_error");
        errorCodeMessages.put(-1, "r1_gp_service_disconnect");

        errorCodeMessages.put(1, "r1_gp_user_canceled");
        errorCodeMessages.put(2, "r1_gp_service_disconnect");
        errorCodeMessages.put(3, "r1_gp_service_unavailable");
        errorCodeMessages.put(4, "r1_gp_item_unavailable");



        errorCodeMessages.put(5, "r1_gp_purchase_error");
        errorCodeMessages.put(6, "r1_gp_purchase_error");
        errorCodeMessages.put(7, "r1_gp_item_already_owned");
        errorCodeMessages.put(8, "r1_gp_item_not_owned");
    }

    public static Pair<String, String> parseErrorPair(String s) {
        try {
            // The greedy group means "[6]data is null" gives ("6", "data is null") but "[1][2]x"
            // gives ("1][2", "x"), which then fails parseInt in onResult_Old.
            Matcher matcher = Pattern.compile("\\[(.*)\\](.*)").matcher(s);
            if (matcher.find()) {
                return new Pair<>(matcher.group(1), matcher.group(2));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SDKCallback createPurchaseCallback(Activity activity, PurchaseInfo purchaseInfo, int ownerActivityThemeColor, SDKCallback realCallback) {
        // Delegates with uploadMsg set to true, so the failure-upload stage is included.
        return createPurchaseCallbackWithUpload(activity, purchaseInfo, ownerActivityThemeColor, true, realCallback);
    }

    public static SDKCallback createPurchaseCallbackWithUpload(Activity activity, PurchaseInfo purchaseInfo, int ownerActivityThemeColor, boolean uploadMsg, SDKCallback realCallback) {
        // Without a callback there is nothing to deliver to, so callers get null instead of a
        // wrapper.
        if (realCallback == null) {
            return null;
        }
        return new PurchaseResultCallback(activity, purchaseInfo, ownerActivityThemeColor, uploadMsg, realCallback);
    }

    public static void reportPurchaseResult(Activity activity, int ownerActivityThemeColor, PurchaseInfo purchaseInfo, int statusCode, String stringErrorMsg, ResultCallback3 realCallback) {
        reportPurchaseResultWithUpload(activity, ownerActivityThemeColor, true, purchaseInfo, statusCode, stringErrorMsg, realCallback);
    }

    public static void reportPurchaseResultWithUpload(Activity activity, int ownerActivityThemeColor, boolean uploadMsg, PurchaseInfo purchaseInfo, int statusCode, String stringErrorMsg, ResultCallback3 realCallback) {
        // With no callback the error is not reported at all.
        if (realCallback == null) {
            return;
        }
        // The wrapper is reportError's callback, so a reported error reaches the same stage chain
        // as a normal result.
        BasePurchasePresenter.reportError(purchaseInfo, statusCode, stringErrorMsg, null, new PurchaseResultCallback(activity, purchaseInfo, ownerActivityThemeColor, uploadMsg, realCallback));
    }

    /**
     * Holds the activity through a SoftReference so it is not kept alive; activityRef.get() can
     * return null by the time a result arrives, and that null is passed on to the stages and
     * dialogs.
     */
    public static class PurchaseResultCallback extends SDKCallback {
        private SoftReference<Activity> activityRef;
        private PurchaseInfo purchaseInfo;
        private int dialogThemeColor;
        private ResultCallback3 callback;
        /**
         * The default true means the four-argument constructor also uploads failures.
         */
        private boolean uploadMsg = true;

        public PurchaseResultCallback(Activity activity, PurchaseInfo purchaseInfo, int dialogThemeColor, ResultCallback3 realCallback) {
            this.activityRef = new SoftReference<>(activity);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.callback = realCallback;
        }

        public PurchaseResultCallback(Activity activity, PurchaseInfo purchaseInfo, int dialogThemeColor, boolean uploadMsg, ResultCallback3 realCallback) {
            this.activityRef = new SoftReference<>(activity);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.uploadMsg = uploadMsg;
            this.callback = realCallback;
        }

        @Override
        public void onResult(int statusCode, Map<String, String> result) {
            // The chain is built back to front: the tip stage has no successor, the upload stage
            // sits in front of it only when uploadMsg is true, and the status-code stage is the
            // head. With uploadMsg false it is UnitedStatusCodeStage then PurchaseErrorTipStage.
            ChainHandler errorTipStage = new PurchaseErrorTipStage(activityRef.get(), dialogThemeColor, isTipSuppressed(), null);
            ChainHandler nextStage = uploadMsg ? new PurchaseFailureStage(activityRef.get(), errorTipStage) : errorTipStage;
            ChainHandler unitedStatusCodeStage = new UnitedStatusCodeStage(activityRef.get(), nextStage);
            FlowEvent.EventData data = new FlowEvent.EventData();
            // The platform name comes from the SDK bundle key "RiverSDK.Store".
            data.setPlatform(SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.Store"));
            data.setPurchaseInfo(purchaseInfo);
            data.setStatusCode(statusCode);
            data.setParams(result);
            data.setCallback(callback);
            // Only the head is invoked; each stage was given its successor at construction.
            unitedStatusCodeStage.handle(new FlowEvent(data));
        }

        @Deprecated
        public void onResult_Old(int statusCode, Map<String, String> result) {
            // A null map is replaced so the error fields can be written, and this same map is what
            // the callback receives.
            if (result == null) {
                result = new HashMap<>(8);
            }
            // Status 1 goes straight to the callback with no message resolution or tip.
            if (statusCode == 1) {
                notifyCallback(statusCode, result, callback);
                return;
            }

            String errorMsg = resolveErrorMessage(statusCode, result);
            // The status code and full message are stored alongside msg; errorMsg keeps the
            // unlocalized text even if msg is rewritten below.
            result.put("errorCode", String.valueOf(statusCode));
            result.put("errorMsg", errorMsg);

            // Only messages shaped like "[code]text" are localized; anything else is shown as is.
            Pair<String, String> googleErrorPair = parseErrorPair(errorMsg);
            if (googleErrorPair == null) {
                // 此处表示错误格式不正确
                showErrorTip(errorMsg);
                notifyCallback(statusCode, result, callback);
                return;
            }
            String googleErrorCode = googleErrorPair.first;
            String msg = googleErrorPair.second;

            // 处理特定错误码
            int gpErrorCode;
            try {
                gpErrorCode = Integer.parseInt(googleErrorCode);
            } catch (Exception e) {
                e.printStackTrace();
                // -127 serves as the non-numeric marker, so a message whose code really is "-127"
                // takes the same raw-message path.
                gpErrorCode = -127;
            }
            if (gpErrorCode == -127) {
                // 错误码不正确
                showErrorTip(errorMsg);
                notifyCallback(statusCode, result, callback);
                return;
            }

            // 错误码6且数据为空时，提示缺少权限
            if (gpErrorCode == 6 && DATA_NULL_MSG.equals(msg)) {
                showLackPermissionTip(gpErrorCode, result);
                notifyCallback(statusCode, result, callback);
                return;
            }

            // 此处表示错误码没有对应的错误信息
            String googleErrorHint = errorCodeMessages.get(gpErrorCode);
            if (StringUtils.isEmpty(googleErrorHint)) {
                showErrorTip(errorMsg);
                notifyCallback(statusCode, result, callback);
                return;
            }

            // 此处表示匹配到本地化的错误信息
            googleErrorHint = ResourceUtils.getString(activityRef.get(), googleErrorHint);
            // Falls back to the text after the bracket when the resource lookup is empty: "[4]xyz"
            // becomes "[4]" plus the localized text, or stays "[4]xyz".
            String hint = (!TextUtils.isEmpty(googleErrorHint) ? googleErrorHint : msg);

            errorMsg = "[" + gpErrorCode + "]" + hint;
            result.put("msg", errorMsg);
            showErrorTip(errorMsg);
            notifyCallback(statusCode, result, callback);
        }

        @Deprecated
        private String resolveErrorMessage(int statusCode, Map<String, String> result) {
            // An existing msg wins; otherwise status -1 picks the user-cancel resource and every
            // other status the generic purchase-error resource, and the chosen text is written
            // back as msg.
            String errorMsg = result.get("msg");
            if (StringUtils.isEmpty(errorMsg)) {
                if (statusCode == -1) {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_user_cancel");
                } else {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_gp_purchase_error");
                }
                result.put("msg", errorMsg);
            }
            return errorMsg;
        }

        @Deprecated
        private void showLackPermissionTip(int gpErrorCode, Map<String, String> result) {
            // When suppressed this returns before rewriting msg, so the result keeps the message
            // from resolveErrorMessage.
            if (isTipSuppressed()) return;
            String googleErrorHint = ResourceUtils.getString(activityRef.get(), "r1_gp_store_lack_of_perm");
            String buttonText = ResourceUtils.getString(activityRef.get(), "r1_goto_activate");
            String errorMsg = "[" + gpErrorCode + "]" + googleErrorHint;
            result.put("msg", errorMsg);
            PurchaseErrorTipDialog content = new PurchaseErrorTipDialog(activityRef.get(), dialogThemeColor, PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM);
            content.setText(errorMsg)
                    .setButtonText(buttonText)
                    .show();
        }

        @Deprecated
        private void showErrorTip(String errorMsg) {
            // Suppression skips only the dialog; the result map was already filled by the caller.
            if (isTipSuppressed()) return;
            new PurchaseErrorTipDialog(activityRef.get(), dialogThemeColor)
                    .setText(errorMsg)
                    .show();
        }

        @Deprecated
        private void notifyCallback(int statusCode, Map<String, String> result, ResultCallback3 realCallback) {
            realCallback.onResult(statusCode, result);
        }

        private boolean isTipSuppressed() {
            // A theme color of -1 also suppresses tips, whatever the global flag says.
            return suppressTips || dialogThemeColor == -1;
        }
    }

}
