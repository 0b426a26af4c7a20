/*
 * Turns purchase failures into reports sent two ways: a record in the Firebase database and a
 * custom failure event for the attribution platform. The three public report methods map the
 * platform enum to a short name, and only Google Play, OneStore and DMM are passed on. The two
 * builders gather purchase fields plus account and game ids into a bundle, convert it to a string
 * map and hand it to doSendFailureReport. That method adds a message, writes the map and fires the
 * event. The class also clears the stored first-purchase flag after a purchase.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.DeviceInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 处理支付分析的实现类
 */
@Deprecated
public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {
    
    private static final String LOG_TAG = "PurchaseAnalyzeHandlerImpl";
    public static final String PLATFORM_GOOGLE_PLAY = "googlePlay";
    public static final String PLATFORM_ONE_STORE = "oneStore";
    public static final String PLATFORM_DMM = "dmm";

    /**
     * Created in the constructor and used here only for the first-purchase flag.
     */
    private PurchaseDao purchaseDao = null;
    
    public PurchaseAnalyzeHandlerImpl() {
        purchaseDao = new PurchaseDao();
    }

    @Override
    public void init(Context context) {
    }

    /**
     * 第一次支付成功后标记为非第一次
     * @param context
     */
    public void markFirstPurchaseDone(Context context) {
        // The flag reads true until it is set, so the first call stores false and later calls find
        // false and write nothing.
        boolean isFirstPurchase = (null != purchaseDao) ? purchaseDao.isFirstPurchase(context) : false;
        if (isFirstPurchase && null != purchaseDao) {
            purchaseDao.setFirstPurchase(context,false);
        }
    }
    
    @Override
    public void reportPurchaseInfo(Context context, int failureCode, int receiveCode, String receiveMsg, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        // Any other platform value, null included, is dropped with no report and no log.
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            doReportPurchaseInfo(context,failureCode,receiveMsg,PLATFORM_GOOGLE_PLAY,purchaseInfo);
        } else if (platform == PlatformInfo.Platform.ONESTORE) {
            doReportPurchaseInfo(context,failureCode,receiveMsg,PLATFORM_ONE_STORE,purchaseInfo);
        } else if (platform == PlatformInfo.Platform.DMM) {
            doReportPurchaseInfo(context,failureCode,receiveMsg,PLATFORM_DMM,purchaseInfo);
        }
    }

    @Override
    public void reportStorePurchase(Context context, int failureCode, int receiveCode, String receiveMsg, PlatformInfo.Platform platform, StorePurchaseData purchaseData) {
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            doReportStorePurchase(context,failureCode,receiveMsg,PLATFORM_GOOGLE_PLAY,purchaseData);
        } else if (platform == PlatformInfo.Platform.ONESTORE) {
            doReportStorePurchase(context,failureCode,receiveMsg,PLATFORM_ONE_STORE,purchaseData);
        } else if (platform == PlatformInfo.Platform.DMM) {
            doReportStorePurchase(context,failureCode,receiveMsg,PLATFORM_DMM,purchaseData);
        }
    }

    @Override
    public void sendFailureReport(Context context, int failureCode, int receiveCode, String receiveMsg, PlatformInfo.Platform platform, Map<String, String> reportMap) {
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            doSendFailureReport(context,failureCode,receiveMsg,PLATFORM_GOOGLE_PLAY,reportMap);
        } else if (platform == PlatformInfo.Platform.ONESTORE) {
            doSendFailureReport(context,failureCode,receiveMsg,PLATFORM_ONE_STORE,reportMap);
        } else if (platform == PlatformInfo.Platform.DMM) {
            doSendFailureReport(context,failureCode,receiveMsg,PLATFORM_DMM,reportMap);
        }
    }

    private void doReportPurchaseInfo(Context context, int failureCode, String failureFlag,String platform, PurchaseInfo purchaseInfo) {

        // Account and game ids come from shared singletons at call time, so they are added even
        // when purchaseInfo is null.
        String loginAccount = SdkSettings.getInstance().getLoginAccount();
        String gameId = DeviceInfo.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = DeviceInfo.getInstance().getConfigMap().getStringData("GAMECODE");


        Bundle bundle = new Bundle();
        if (null != purchaseInfo) {
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("serverId",purchaseInfo.getServerId());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("cpOrderId",purchaseInfo.getCpOrderId());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("serverId",purchaseInfo.getServerId());
        }

        bundle.putString("loginAccount", loginAccount);
        bundle.putString("gameId",gameId);
        bundle.putString("gameCode",gameCode);

        // RequestEntity.obtain turns the bundle into the string map that is written to Firebase
        // and also read for the event fields.
        Map<String,String> map = RequestEntity.obtain(bundle);

        doSendFailureReport(context,failureCode,failureFlag,platform,map);

    }

    private void doReportStorePurchase(Context context, int failureCode, String failureFlag,String platform, StorePurchaseData purchaseData) {

        String userId =  SdkSettings.getInstance().getUserId();
        String loginAccount = SdkSettings.getInstance().getLoginAccount();
        String gameId = DeviceInfo.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = DeviceInfo.getInstance().getConfigMap().getStringData("GAMECODE");

        Bundle bundle = new Bundle();
        if (null != purchaseData) {
            bundle.putString("productId", purchaseData.getProductId());
            // The raw store data goes under purchaseData. doSendFailureReport copies that key into
            // the event only when it is present, so only store reports carry it.
            bundle.putString("purchaseData", purchaseData.getOriginPurchaseData());
            bundle.putString("dataSignature", purchaseData.getSignature());
            // The developer payload is reported under the name orderId.
            bundle.putString("orderId", purchaseData.getDeveloperPayload());
        }

        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        Map<String,String> map = RequestEntity.obtain(bundle);

        doSendFailureReport(context,failureCode,failureFlag,platform,map);

    }

    private void doSendFailureReport(Context context, int failureCode, String failureFlag,String platform, Map<String, String> reportMap) {
        LogHelper.i(LOG_TAG, "report eventKey=" + platform + " flag=" + failureCode + " msg=" + failureFlag);
        // A null map stops both the Firebase write and the event; only the warning is logged.
        if (null == reportMap) {
            LogHelper.w(LOG_TAG, "report eventKey=" + platform + " flag=" + failureCode + " reportMap is null！");
            return;
        }

        String userId = SdkSettings.getInstance().getUserId();
        // The node key is the code, the user id and the time joined by dashes, so code 3 and user
        // u1 give 3-u1- followed by the time. FirebaseDbHelper then strips any '.', '#', '$', '['
        // or ']' from it.
        String formartClassName = failureCode + "-"+userId+"-"  + ActivityUtils.getDateTimeString();
        String msg = failureCode + " fail msg=" + failureFlag;
        // The caller's map is changed in place: msg is added before saving. For code 3 and flag
        // timeout, msg reads "3 fail msg=timeout".
        reportMap.put("msg", msg);
        // 保存到服务器
        FirebaseDbHelper.getInstance().saveMap(context,formartClassName, reportMap);

        // 保存到appsflyer之类的event中
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("errorCode", failureCode);
            json.put("userId", userId);
            // With Android's org.json, putting a null value removes the name, so fields missing
            // from the map are simply left out of the event.
            json.put("gameId", reportMap.get("gameId"));
            json.put("gameCode", reportMap.get("gameCode"));
            json.put("packageName", reportMap.get("packageName"));
            json.put("loginAccount", reportMap.get("loginAccount"));
            if (reportMap.containsKey("purchaseData")) {
                json.put("purchaseData", reportMap.get("purchaseData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The platform name becomes the single key of the event parameters and the JSON text its
        // value, for example googlePlay mapped to {"msg":...}.
        PurchaseEventReporter.reportPurchaseFailed(context,platform,json.toString());
    }

    @Override
    public String getName() {
        return "PurchaseAnalyzeHandler";
    }

}
