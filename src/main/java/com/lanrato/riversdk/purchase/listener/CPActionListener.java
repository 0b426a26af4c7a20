/*
 * Receives a callback at the start and end of each stage of a store purchase: init, product query,
 * order id, in-app purchase, delivery, consume or acknowledge, purchase query and resupply. For
 * each one it logs a timestamp, sends a tracking event and keeps ResupplyManager's order and
 * purchase records in step. The shared fields purchaseInfo, orderInfo and currentPurchase are
 * filled in as stages arrive. trackStage, trackFailure and finishOrder read them, so what they
 * record depends on which callbacks have already run. Failed end codes go through reportError,
 * which passes them to reporter before trackFailure records the result.
 */
package com.lanrato.riversdk.purchase.listener;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.event.FlowEvent;
import com.lanrato.riversdk.purchase2.PurchaseListener;
import com.lanrato.riversdk.purchase4.BasePurchaseBusinessImp;
import com.lanrato.riversdk.purchase4.PurchaseUtils;
import com.lanrato.riversdk.purchase.stage.UnitedStatusCodeStage;
import com.lanrato.riversdk.resupply.ResupplyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPActionListener extends PurchaseListener {
    public static final String TAG = "CPActionListener";
    /**
     * In reportError it receives each error's EventData. The status code and the errorCode and
     * errorMsg params are read back from that same object afterwards.
     */
    protected UnitedStatusCodeStage reporter;
    /**
     * Set by inAppPurchaseEnd, including to null on a failed purchase. finishOrder does nothing
     * while it is null.
     */
    protected StorePurchaseData currentPurchase;
    /**
     * Set by getOrderIdEnd. While it is null, tracked order ids are empty and finishOrder uses
     * status -100.
     */
    protected OrderInfo orderInfo;
    /**
     * Set true by a failed init, product query, order id or in-app purchase, by any resupply end,
     * and when finishOrder removes a finished order. This class never sets it back to false.
     */
    protected boolean aborted = false;
    protected Context context;
    protected PlatformInfo.Platform platform;
    protected PurchaseInfo purchaseInfo;
    protected BasePurchaseBusinessImp business;
    protected String tag;
    
    public CPActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusinessImp business) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.business = business;
        this.reporter = new UnitedStatusCodeStage(context, null);
        // Subclasses call setTag after this constructor to replace the tag used in the timestamp
        // logs.
        setTag(TAG);
    }
    
    protected void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void initStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initStart timestamp:" + ActivityUtils.getTimestamp());
        // The purchaseInfo from the callback replaces the constructor value, so later events use
        // whatever init passed.
        this.purchaseInfo = purchaseInfo;
        trackStage("init_start");
        //启动补单
        ResupplyManager.getInstance().collectDeliverableOrdersAsync();
    }

    @Override
    public void initEnd(int statusCode, String statusMsg, PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initEnd code=" + statusCode 
                + " msg=" + statusMsg + " purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initEnd timestamp:" + ActivityUtils.getTimestamp());
        this.purchaseInfo = purchaseInfo;
        // Only a successful init is tracked. A failure marks the flow aborted without sending a
        // stage event.
        if (statusCode == 1) {
            trackStage("init_end");
        } else {
            aborted = true;
        }
    }

    @Override
    public void queryProductStart(String productId) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductStart productId=" + productId);
        LogHelper.d(tag, "queryProductStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("query_product_start");
    }

    @Override
    public void queryProductEnd(int statusCode, String statusMsg, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductEnd code=" + statusCode 
                + " msg=" + statusMsg + " productDetails=" + productDetails);
        LogHelper.d(tag, "queryProductEnd timestamp:" + ActivityUtils.getTimestamp());
        if (statusCode == 1) {
            trackStage("query_product_end");
        } else {
            aborted = true;
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdStart purchaseInfo=" + purchaseInfo 
                + " productDetails=" + productDetails);
        LogHelper.d(tag, "getOrderIdStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("get_orderid_start");
    }

    @Override
    public void getOrderIdEnd(int statusCode, String statusMsg, OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdEnd code=" + statusCode 
                + " msg=" + statusMsg + " orderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + ActivityUtils.getTimestamp());
        // orderInfo is replaced even on failure, so later stages see whatever the server returned,
        // including null.
        this.orderInfo = orderInfo;
        if (statusCode == 1) {
            //订单创建成功
            trackStage("get_orderid_end");
            // Only a successful, non-null order is saved for resupply.
            if (orderInfo != null) {
                ResupplyManager.getInstance().saveOrderInfo(orderInfo);
            }
        } else {
            aborted = true;
        }
    }

    @Override
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseStart orderInfo=" + orderInfo);
        LogHelper.d(tag, "inAppPurchaseStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("inapp_purchase_start");
    }

    @Override
    public void inAppPurchaseEnd(int statusCode, String statusMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseEnd code=" + statusCode
                + " msg=" + statusMsg + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "inAppPurchaseEnd timestamp:" + ActivityUtils.getTimestamp());
        // currentPurchase is set before the status check, so a failed purchase still replaces it,
        // possibly with null.
        currentPurchase = storePurchaseData;
        if (statusCode == 1) {
            trackStage("inapp_purchase_end");
            if (storePurchaseData != null) {
                // The purchase type from purchaseInfo is copied onto the store data before it is
                // saved.
                if (purchaseInfo != null) {
                    storePurchaseData.setPurchaseType(purchaseInfo.getPurchaseType());
                }
                //保存成功购买的订单
                ResupplyManager.getInstance().saveStorePurchaseData(storePurchaseData);
            }
        } else {
            aborted = true;
        }
    }

    @Override
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener", "deliverStart originalPurchase=" + originalPurchase);
        LogHelper.d(tag, "deliverStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("deliver_start");
        // The backfill applies only when the delivered purchase equals the one from
        // inAppPurchaseEnd and has an empty payload. Any other purchase is left unchanged.
        if (currentPurchase != null && currentPurchase.equals(originalPurchase)) {
            //developerpayload为空时回填
            if (StringUtils.isEmpty(currentPurchase.getDeveloperPayload())) {
                // developerpayload 填订单的transId
                if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
                    currentPurchase.setDeveloperPayload(orderInfo.getTransId());
                } else {
                    // When the order has no transId, the purchase is handed to
                    // ResupplyManager.hasResolvableDeveloperPayload instead.
                    ResupplyManager.getInstance().hasResolvableDeveloperPayload(currentPurchase);
                }
            }
        }
    }

    @Override
    public void deliverEnd(int statusCode, String statusMsg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "deliverEnd code=" + statusCode
                + " msg=" + statusMsg + " purchaseData=" + purchaseData);
        LogHelper.d(tag, "deliverEnd timestamp:" + ActivityUtils.getTimestamp());
        // 20050 counts as reaching the delivery end for tracking, but it is also reported as an
        // error. Any other code except 1 is neither tracked nor reported here. finishOrder still
        // runs for every code.
        if(statusCode==1 || statusCode==20050)
        {
            trackStage("deliver_end");
        }
        if (statusCode == 20050) {
            reportError(statusCode, statusMsg, "deliver_end");
        }
        //发货结束，更新订单状态
        finishOrder(statusCode);
    }

    /**
     * Sets orderInfo's status from statusCode. It then removes both records when the purchase is
     * already consumed and the status is 1 or 2; otherwise it stores the new status keyed by the
     * developer payload. For example, deliverEnd(1) after a successful consume removes both, while
     * deliverEnd(20050) sets status 0 and only updates it.
     */
    protected void finishOrder(int statusCode) {
        if (currentPurchase == null) {
            return;
        }

        setOrderStatus(statusCode);

        // 没有订单信息时状态为-100
        int status = orderInfo == null ? -100 : orderInfo.getStatus();
        // With no orderInfo the status is -100. Nothing is removed, and -100 is stored for the
        // payload.
        if (currentPurchase.getConsumeStatus() == 1 && status >= 1) {
            aborted = true;
            ResupplyManager.getInstance().removeOrderAndPurData(currentPurchase.getDeveloperPayload(), currentPurchase.getOrderId());
        } else {
            ResupplyManager.getInstance().updateOrderStatus(currentPurchase.getDeveloperPayload(), status);
        }
    }

    /**
     * Turns a delivery code into an order status: 1 becomes 1, 20050 becomes 0, 20051 becomes 2,
     * and any other code becomes -1. Without orderInfo it changes nothing.
     */
    protected void setOrderStatus(int statusCode) {
        if (orderInfo != null) {
            switch (statusCode) {
                case 1:
                    orderInfo.setStatus(1);
                    break;
                case 20050:
                    orderInfo.setStatus(0);
                    break;
                case 20051:
                    orderInfo.setStatus(2);
                    break;
                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }

    @Override
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyStart originalPurchases=" + originalPurchases);
        LogHelper.d(tag, "resupplyStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("resupply_start");
    }

    @Override
    public void resupplyEnd(int statusCode, String statusMsg, StorePurchaseData storePurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyEnd code=" + statusCode 
                + " msg=" + statusMsg + " storePurchases=" + storePurchases);
        LogHelper.d(tag, "resupplyEnd timestamp:" + ActivityUtils.getTimestamp());
        //结束本次订单的购买发货流程
        aborted = true;
        // Only a successful resupply is tracked, but aborted has already been set either way.
        if (statusCode == 1) {
            trackStage("resupply_end");
        }
    }

    @Override
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "queryPurchaseStart timestamp:" + ActivityUtils.getTimestamp());
        this.purchaseInfo = purchaseInfo;
        trackStage("query_purchase_start");
    }

    @Override
    public void queryPurchaseEnd(int statusCode, String statusMsg, List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseEnd code=" + statusCode
                + " msg=" + statusMsg + " storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "queryPurchaseEnd timestamp:" + ActivityUtils.getTimestamp());
        // The stage is tracked before the status check. The purchase list is still processed after
        // a failed query.
        trackStage("query_purchase_end");
        if (statusCode != 1) {
            reportError(statusCode, statusMsg, "query_purchase_end");
        }
        if (storePurchaseDatas != null && storePurchaseDatas.size() > 0) {
            List<StorePurchaseData> resupplyPurchaseList = new ArrayList<>();

            // 过滤掉预注册商品
            String preProductId = PurchaseUtils.getPreRegisterId(context);
            // The loop walks from the end, so a removal does not shift indexes not yet visited.
            // Entries are removed from the list passed in, not from a copy.
            for (int i = storePurchaseDatas.size() - 1; i >= 0; i--) {
                if (storePurchaseDatas.get(i).getProductId().equals(preProductId)) {
                    storePurchaseDatas.remove(i);
                }
            }

            resupplyPurchaseList.addAll(storePurchaseDatas);
            // If every purchase was the pre-register product, nothing is queued.
            if (resupplyPurchaseList.size() == 0) {
                return;
            }

            // Type-2 purchases that are already consumed are dropped. For example, [A type 1, B
            // type 2 with consume status 1] leaves [A].
            for (int i = resupplyPurchaseList.size() - 1; i >= 0; i--) {
                StorePurchaseData purchase = resupplyPurchaseList.get(i);
                if (purchase.getPurchaseType() == 2 && purchase.getConsumeStatus() == 1) {
                    resupplyPurchaseList.remove(i);
                }
            }

            // The remaining purchases go through PurchaseUtils.markPlayPointsPayload and are
            // queued as one batch.
            ResupplyManager.getInstance().addTaskBatch(PurchaseUtils.markPlayPointsPayload(resupplyPurchaseList));
        }
    }

    @Override
    public void consumeStart(StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("consume_start");
    }

    @Override
    public void consumeEnd(int statusCode, String statusMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + statusCode
                + " msg=" + statusMsg + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + ActivityUtils.getTimestamp());
        trackStage("consume_end");
        // On success the purchase must be non-null, because its consume status is set to 1 before
        // the record is updated.
        if (statusCode != 1) {
            reportError(statusCode, statusMsg, "consume_end");
        } else {
            //标记消耗成功
            storePurchaseData.setConsumeStatus(1);
            //更新发现消耗状态
            ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
        }
    }

    @Override
    public void acknowledgeStart(StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeStart storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "acknowledgeStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("acknowledge_start");
    }

    @Override
    public void acknowledgeEnd(int statusCode, String statusMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeEnd code=" + statusCode
                + " msg=" + statusMsg + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "acknowledgeEnd timestamp:" + ActivityUtils.getTimestamp());
        trackStage("acknowledge_end");
        // A successful acknowledgement is stored the same way as a consume, with consume status 1.
        if (statusCode != 1) {
            reportError(statusCode, statusMsg, "acknowledge_end");
        } else {
            //标记消耗成功
            storePurchaseData.setConsumeStatus(1);
            //更新发现消耗状态
            ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
        }
    }

    @Override
    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "consumeListStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("consume_start");
    }

    @Override
    public void consumeEnd(int statusCode, String statusMsg, List<StorePurchaseData> successConsumeList, Map<StorePurchaseData, PurchaseResult> unSuccessConsumeMap) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + statusCode
                + " msg=" + statusMsg + " succList=" + successConsumeList + " unConsumeMap=" + unSuccessConsumeMap);
        LogHelper.d(tag, "consumeListEnd timestamp:" + ActivityUtils.getTimestamp());
        trackStage("consume_end");
        if (statusCode != 1) {
            reportError(statusCode, statusMsg, "consume_end");
        } else {
            // Only the successful list is stored. unSuccessConsumeMap is logged but not otherwise
            // used.
            if (successConsumeList != null && successConsumeList.size() > 0) {
                //更新发现消耗状态
                ResupplyManager.getInstance().updateConsumeStatusBatch(successConsumeList);
            }
        }
    }

    @Override
    public void acknowledgeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d(tag, "acknowledgeListStart timestamp:" + ActivityUtils.getTimestamp());
        trackStage("acknowledge_start");
    }

    @Override
    public void acknowledgeEnd(int statusCode, String statusMsg, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unAckMap) {
        LogHelper.d(tag, "acknowledgeListEnd timestamp:" + ActivityUtils.getTimestamp());
        trackStage("acknowledge_end");
        if (statusCode != 1) {
            reportError(statusCode, statusMsg, "acknowledge_end");
        } else {
            // As with the consume batch, only succList is stored, and an empty or null list writes
            // nothing.
            if (succList != null && succList.size() > 0) {
                //更新发现消耗状态
                ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
            }
        }

    }

    /**
     * Builds the event from purchaseInfo's params plus the current order ids. Fields not yet set
     * are sent as empty strings, so this can be called at any stage.
     */
    protected void trackStage(String stage) {
        Map<String, Object> map = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, map);
        // 统一带上type字段
        map.put("type", "google");
        map.put("stage", stage);
        map.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        map.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");

        RiverDataMonitor.getInstance().trackPurchaseStatus(stage, map);
    }

    /**
     * Removes the stored order info keyed by its transId. With no orderInfo or an empty transId it
     * does nothing.
     */
    protected void savePendingOrder() {
        if (orderInfo != null) {
            if (StringUtils.isNotEmpty(orderInfo.getTransId())) {
                ResupplyManager.getInstance().removeOrderInfo(orderInfo.getTransId());
            }
        }
    }
    
    /**
     * The raw message goes under msg and the event is passed to reporter. The status code and the
     * errorCode and errorMsg params are then read back from the same EventData, so whatever
     * handleCallback set there is what trackFailure receives.
     */
    protected void reportError(int statusCode, String statusMsg, String stage) {
        Map<String, String> resultParams = new HashMap<>(8);
        //填写原始错误信息
        resultParams.put("msg", statusMsg);
        FlowEvent.EventData errorData = new FlowEvent.EventData();
        // The platform is taken from the SDK bundle's RiverSDK.Store value, not from the platform
        // field.
        errorData.setPlatform(SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.Store"));
        errorData.setPurchaseInfo(purchaseInfo);
        errorData.setStatusCode(statusCode);
        errorData.setParams(resultParams);
        reporter.handleCallback(errorData);
        int reporterStatusCode = errorData.getStatusCode();
        String errorCode = errorData.getParams().get("errorCode");
        String errorMsg = errorData.getParams().get("errorMsg");
        trackFailure(String.valueOf(reporterStatusCode), errorCode, errorMsg, stage);
    }

    /**
     * Here it is called only from reportError. purchaseInfo and platform go to trackPurchaseFailed
     * as separate arguments, not in the map.
     */
    protected void trackFailure(String statusCode, String errorCode, String errorMsg, String stage) {
        Map<String, Object> map = new HashMap<>();
        //平台的错误码
        map.put("statusCode", String.valueOf(statusCode));
        //标准错误码
        map.put("errorCode", errorCode);
        //错误信息
        map.put("msg", errorMsg);
        //失败出现在付费流程的哪个环节
        map.put("stage", stage);

        map.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        map.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");

        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, map);
    }
}
