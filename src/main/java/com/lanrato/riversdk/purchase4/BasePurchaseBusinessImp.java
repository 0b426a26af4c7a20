/*
 * Shared base for store purchase businesses: it turns a caller's purchase request into work for
 * the PurchaseInstrumentation singleton, passing itself as the server action, the contact-service
 * listener and the business object. At class load it fixes which stores init() will prepare and
 * starts tracking the SDK lifecycle stage in static state. init() configures the store from SDK
 * settings and restores unfinished store purchases, pulling a Google Play pre-register purchase
 * out of that list into UserInfoStore. getPreRegisterReward() later delivers that stored purchase
 * once a role is known. Orders are built through createOrder, which an orderHandler can take over,
 * and two inner callbacks adapt store results to listeners.
 */
package com.lanrato.riversdk.purchase4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseServer;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.limitedpurchase.LimitedPurchaseStrategy;
import com.lanrato.riversdk.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.purchase.action.ResupplyAction;
import com.lanrato.riversdk.resupply.ResupplyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>BasePurchaseBusinessImp:通用购买流程抽象类的实现基类</p>
 */
public abstract class BasePurchaseBusinessImp implements
        PurchaseServer, PurchaseLauncher, ResupplyAction.ContactServiceListener {
    private final static String LOG_TAG = "BasePurchaseBusinessImp";
    /**
     * Stores that init() will configure and restore. HUAWEI and DMM are not in the set, so init()
     * returns early for them even though configurePlatform has cases for both.
     */
    private static final Set<PlatformInfo.Platform> platforms = new HashSet<>();
    /**
     * Last SDK lifecycle stage reported to lifecycleCallback: -1 until the first callback, then 1
     * init, 2 login, 3 logout, 4 enter server, 5 destroy. It is static, so all subclasses and
     * instances share one value.
     */
    private static int lifecycleStage = -1;

    /**
     * Static initializers run in text order, and this field is declared before the static block,
     * so it is already assigned when the block registers it. Moving it below the block would
     * register null.
     */
    private static RiverSDKApplicationProxy.SDKLifecycleCallback lifecycleCallback = new RiverSDKApplicationProxy.SDKLifecycleCallback() {

        @Override
        public void onInit() {
            setLifecycleStage(1);  //初始化回调
        }

        @Override
        public void onLogin() {
            setLifecycleStage(2);  //登录回调
        }

        @Override
        public void onLogout() {
            setLifecycleStage(3);  //登出回调
        }

        @Override
        public void onDestroy() {
            setLifecycleStage(5);  //销毁回调
        }

        @Override
        public void onEnterServer() {
            setLifecycleStage(4);   //进入服务器回调
        }
    };

    /**
     * Optional per-store handler. When a subclass sets it, createOrder builds orders through it
     * instead of PurchaseUtils.buildOrderInfo.
     */
    protected BasePurchaseHandler orderHandler;
    /**
     * One DAO per business instance, used for the saved purchase bundle and for the flag that
     * records a received pre-register reward.
     */
    protected final PurchaseDao purchaseDao = new PurchaseDao();

    static {
        // 支持的商店平台
        platforms.add(PlatformInfo.Platform.ONESTORE);
        platforms.add(PlatformInfo.Platform.GOOGLEPLAY);
        platforms.add(PlatformInfo.Platform.SAMSUNG);

        // 监听sdk生命周期的流转
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(lifecycleCallback);
    }

    /**
     * Overwrites the stage with whatever the latest callback reports; no transition between stages
     * is checked.
     */
    private static void setLifecycleStage(int stage) {
        lifecycleStage = stage;
        LogHelper.i(LOG_TAG, "SDKLifecycleCallback setCurrLifecycleStage lifecycleStage="
            + lifecycleStage + " to " + lifecycleCallback);

    }

    /**
     * Logs and returns the shared stage; -1 means no lifecycle callback has arrived yet.
     */
    private static int getLifecycleStage() {
        LogHelper.i(LOG_TAG, "SDKLifecycleCallback getCurrLifecycleStage lifecycleStage="
            + lifecycleStage + " to " + lifecycleCallback);

        return lifecycleStage;
    }


    /**
     * Subclasses decide how a purchase that reports to an SDKCallback is started; nothing in this
     * class calls it.
     */
    public abstract void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /**
     * 处理异步回调
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The instrumentation passes the result to the purchase action it currently holds; if it
        // holds none, the result is dropped.
        PurchaseInstrumentation.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 销毁
     * @param context
     */
    public void destroyPurchase(Activity context) {
        // Resets and drops the held purchase action and force-ends a running task named
        // "purchase"; see PurchaseInstrumentation.destroy.
        PurchaseInstrumentation.getInstance().destroy(context);
    }

    /**
     * 发起一次购买流程
     *
     * @param activity
     * @param platform
     * @param purchaseInfo
     * @param listener
     */
    public void purchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseListener<Bundle> listener) {
        // A limit strategy is built only when the request has limits turned on; otherwise null is
        // passed on.
        LimitedPurchaseStrategy limitedStrategy = null;
        if (purchaseInfo.isOpenLimited()) {
            limitedStrategy = new LimitedPurchaseStrategy();
        }
        // This object is passed three times: as the server action that creates orders, as the
        // contact-service listener for the resupply step, and as the business given to the action
        // listener. The instrumentation then picks normal or async mode from the request's
        // purchase mode.
        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo,
            this, this, limitedStrategy, listener, this);
    }

    /**
     * 检查是否为特殊平台
     * @param purchaseInfo
     * @return
     */
    protected boolean isSpecialPlatform(PurchaseInfo purchaseInfo) {
        // A null request counts as not special. SAMSUNG, HUAWEI and DMM return true; every other
        // store, including GOOGLEPLAY and ONESTORE, returns false.
        if (purchaseInfo != null) {
            switch (purchaseInfo.getPlatform()) {
                case SAMSUNG:
                case HUAWEI:
                case DMM:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 回调提示
     * @param statusCode
     * @param errorMsg
     * @param callback
     */
    protected void notifyFailure(final int statusCode, final String errorMsg, final ResultCallback3 callback) {
        // No purchase info is known at this point, so the failure is later reported with a null
        // request.
        PurchaseInfo purchaseInfo = null;  //购买信息
        showViewAndNotify(purchaseInfo, statusCode, errorMsg, callback);
    }

    /**
     * 回调购买信息
     * @param purchaseInfo
     * @param statusCode
     * @param errorMsg
     * @param callback
     */
    protected void notifyFailureWithInfo(PurchaseInfo purchaseInfo, final int statusCode, final String errorMsg, final ResultCallback3 callback) {
        // The result of unregistering the PURCHASE callback from SDKCallbackInstance is what
        // reportError receives as the callback to report to.
        BasePurchasePresenter.reportError(purchaseInfo, statusCode, errorMsg, null,
                SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    /**
     * view视图展示
     * @param purchaseInfo
     * @param statusCode
     * @param errorMsg
     * @param callback
     */
    protected void showViewAndNotify(PurchaseInfo purchaseInfo, final int statusCode, final String errorMsg, final ResultCallback3 callback) {
        // Copied into a final local so the anonymous callback below can capture it.
        final PurchaseInfo purchaseInfo2 = purchaseInfo;  //购买信息

        // Reporting is deferred. Nothing happens here or in onViewShow; notifyFailureWithInfo runs
        // only when onViewDismiss is called on the callback registered under WEBVIEW below.
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewDismiss() {
                notifyFailureWithInfo(purchaseInfo2, statusCode, errorMsg, null);
            }

            @Override
            public void onViewShow() {

            }
        };

        SDKCallbackInstance callbackInstance = SDKCallbackInstance.getInstance();
        callbackInstance.register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    public void startPurchaseActivity(Activity activity, String callbackInterface, PurchaseInfo purchaseInfo) {
        // Both guards log and return without starting anything, so an empty channel from
        // getChannel() stops openPurchaseActivity without any callback.
        if (StringUtils.isEmpty(callbackInterface)) {
            LogHelper.e(LOG_TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(LOG_TAG, "purchaseInfo is null!!!!");
            return;
        }

        // Login fields and store settings are applied before the activity check, so they take
        // effect even when the activity is no longer valid and nothing is launched.
        PurchaseUtils.fillLoginInfo(purchaseInfo);
        PlatformInfo.Platform platform = purchaseInfo.getPlatform();
        configurePlatform(platform);
        if (ActivityUtils.isActivityValid(activity)) {
            LogHelper.i(LOG_TAG, "startActivity GooglePlayV3Activity platform="
                + platform + " purchaseInfo=" + StringUtils.toLogString(purchaseInfo));
            // Every store goes through GooglePlayV3Activity, and the chosen platform travels in
            // the extras. The launched activity receives exactly these keys, so renaming one
            // changes its input.
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            intent.putExtra("PURCHASE_PLATFORM", platform);
            intent.putExtra("IVIEW_CLASS_PATH", callbackInterface);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);

        }
    }

    public void cancelPurchase() {
        PurchaseInstrumentation.getInstance().cancel();
    }

    public void openPurchaseActivity(Activity activity, final PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity
            + " purchaseInfo=" + purchaseInfo);
        // The channel string fills the callbackInterface argument, which is sent as the
        // IVIEW_CLASS_PATH extra.
        String channelCode = getChannel();
        this.startPurchaseActivity(activity, channelCode, purchaseInfo);
    }

    /**
     * 配置平台配置：进行商店平台相关信息的配置
     * @param platform
     */
    private void configurePlatform(PlatformInfo.Platform platform) {
        // Each store reads its settings at call time, so changed configuration takes effect on the
        // next init or purchase. Store keys come from the config map, while the Samsung sandbox
        // flag comes from the SDK bundle and defaults to false.
        switch (platform) {

            case DMM:
                PlatformInfo.enableDmm();
                break;

            case ONESTORE:
                // configure onestore info
                String storeKey = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
                PlatformInfo.setOneStoreConfig(
                    SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID"),
                    storeKey
                );
                break;

            case SAMSUNG:
                boolean isSandbox = SDKInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.Sandbox.Purchase", false);
                PlatformInfo.setSamsungSandbox(isSandbox);
                break;

            case HUAWEI:
                // configure huawei key
                String googleApiKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setHuaweiPayKey(googleApiKey);
                PlatformInfo.Platform huaweiPlatform = PlatformInfo.Platform.HUAWEI;
                break;

            //default: 配置谷歌的api key
            default:
                // Reached for GOOGLEPLAY and for any store without its own case.
                String googlePlayKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setGooglePlayApiKey(googlePlayKey);
                break;
        }
    }

    public void init(Context context) {
        final Context applicationContext = context.getApplicationContext();

        PlatformInfo.Platform platform = PurchaseUtils.getPurchasePlatform();  //商店平台
        // Unsupported stores return here, before any configuration and before the purchase-history
        // check.
        if (!platforms.contains(platform)) {
            return;
        }

        configurePlatform(platform);  //根据商店平台的类型进行初始信息参数的配置

        // Receives the store-side results of the restore. Acknowledgements and consumptions update
        // resupply records, and the purchase query feeds pre-register handling and the resupply
        // queue.
        com.lanrato.riversdk.purchase2.PurchaseListener actionListener = new com.lanrato.riversdk.purchase2.PurchaseListener() {
            private static final String TAG = "CheckPurchaseHistory";

            @Override
            public void acknowledgeEnd(int statusCode, String msg, List<StorePurchaseData> acknowledgeList,
                                       Map<StorePurchaseData, com.lanrato.riversdk.core.purchase.model.PurchaseResult> unAckMap) {
                LogHelper.d(TAG, "acknowledgeListEnd timestamp:" + ActivityUtils.getCurrentTimestamp());
                // Records are updated only when the status is 1 and the list is non-empty; any
                // other status, or an empty or null list, is only logged.
                if (statusCode == 1
                        && acknowledgeList != null && acknowledgeList.size() > 0) {
                    // 更新已确认订单的消耗状态
                    ResupplyManager.getInstance().updateConsumeStatusBatch(acknowledgeList);
                }
            }

            @Override
            public void consumeEnd(int statusCode, String msg, List<StorePurchaseData> consumeList,
                                   Map<StorePurchaseData, com.lanrato.riversdk.core.purchase.model.PurchaseResult> unConsumeMap) {
                LogHelper.d(TAG, "consumeEnd code=" + statusCode + " msg=" + msg + " consumeList=" + StringUtils.toLogString((Object) consumeList));
                if (statusCode == 1
                        && consumeList != null && consumeList.size() > 0) {
                    ResupplyManager.getInstance().updateConsumeStatusBatch(consumeList);
                }
            }

            @Override
            public void queryPurchaseEnd(int resultCode, String resultMsg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(TAG,
                        "queryPurchaseEnd code=" + resultCode + " msg=" + resultMsg + " storePurchaseDatas=" + StringUtils.toLogString((Object) storePurchaseDatas));
                // Order matters here. handlePreRegister removes the pre-register purchase from
                // storePurchaseDatas in place, before the copy below, so that purchase is not
                // queued for resupply here; getPreRegisterReward delivers it later.
                if (resultCode == 1) {
                    handlePreRegister(context, storePurchaseDatas); //预注册处理

                    // Filtering works on a copy, so the list the store handed over is not changed
                    // further.
                    List<StorePurchaseData> unConsumeDatas = new ArrayList<>(storePurchaseDatas);
                    if (unConsumeDatas.size() == 0) {
                        return;
                    }

                    int len = unConsumeDatas.size();

                    // 去掉购买类型为2且消耗状态为1的订单
                    for (int i = len - 1; i >= 0; i--) {
                        if (unConsumeDatas.get(i).getPurchaseType() == 2
                                && unConsumeDatas.get(i).getConsumeStatus() == 1) {
                            unConsumeDatas.remove(i);
                        }
                    }

                    // Play Points products get a developer payload first, then all remaining
                    // purchases go to ResupplyManager in one batch, with false passed as the
                    // second argument.
                    ResupplyManager.getInstance().addTaskBatchWithDispatch(PurchaseUtils.markPlayPointsPayload(unConsumeDatas), false);
                }
            }
        };
        // Outcome listener for the restore as a whole. It only logs; all real handling is in
        // actionListener above.
        PurchaseListener<List<StorePurchaseData>> purchaseListener = new PurchaseListener<List<StorePurchaseData>>() {
            @Override
            public void onCancel() {
                LogHelper.w(LOG_TAG, "checkPurchaseHistory onCancel");
            }

            @Override
            public void onError(int statusCode, String desc, Map<String, Object> res) {
                String errorMsg = "[ code = " + statusCode + " ] " + desc;
                LogHelper.w(LOG_TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                String errorMsg = "[ code = " + statusCode + " ] " + errMsg;
                LogHelper.w(LOG_TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
            }

            @Override
            public void onSuccess(List<StorePurchaseData> res) {
                LogHelper.d(LOG_TAG, "checkPurchaseHistory onSuccess res = " + (res == null ? "null" : res.toString()));
            }
        };

        //处理不完整的订单  消耗  发货
        PurchaseInstrumentation.getInstance().checkPurchaseHistory(applicationContext, new PurchaseInfo(),
                platform, actionListener, purchaseListener);
    }


    /**
     * Reads the id from the SDK bundle and falls back to a string resource; see
     * PurchaseUtils.getPreRegisterId.
     */
    private String getPreRegisterProductId(Context context) {
        String preRegisterId = PurchaseUtils.getPreRegisterId(context);
        return preRegisterId;
    }

    private boolean isPreRegisterEnabled(Context applicationContext) {
        // Pre-register is on only when the publish platform is exactly "googlePlay"
        // (case-sensitive) and a non-empty product id is configured.
        if (!"googlePlay".equals(SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform"))) {
            return false;
        }
        return StringUtils.isNotEmpty(getPreRegisterProductId(applicationContext));
    }

    /**
     * 处理预注册的订单
     * @param context
     * @param res
     */
    private void handlePreRegister(Context context, List<StorePurchaseData> res) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + res);
        // An empty product id leaves UserInfoStore untouched. An empty or null list resets the
        // pre-register flag to false. A non-empty list with no match leaves the flag as it was.
        String preProductId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(preProductId)) {
            LogHelper.i(LOG_TAG, "handlePreRegister preProductId is null!!!");
            return;
        }

        if (res == null || res.size() == 0) {
            LogHelper.i(LOG_TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInfoStore.getInstance().setFromPreRegister(false);
            return;
        }

        StorePurchaseData preRegisterData = null;
        // Every matching entry fires the tracking event and overwrites the stored purchase. With
        // duplicates the last match wins, and only that entry is removed from res below.
        for (StorePurchaseData pd : res) {
            if (preProductId.equals(pd.getProductId())) {
                //数据上报 自定义事件  预注册领奖
                RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register");
                UserInfoStore.getInstance().setPurchaseData(pd);   //设置购买信息
                UserInfoStore.getInstance().setFromPreRegister(true);   //来自于预注册
                preRegisterData = pd;
            }
        }
        if (preRegisterData != null) {
            // Removes the entry from the caller's list in place, which is how queryPurchaseEnd
            // keeps the pre-register purchase out of resupply. The list passed in must therefore
            // be modifiable.
            res.remove(preRegisterData);
        }
    }

    /**
     * 如需要，领取谷歌预注册奖励
     *
     * @param activity
     * @param serverCode
     * @param roleId
     * @param roleName
     * @param serverPurchaseAction
     */
    public void getPreRegisterReward(Activity activity, String serverCode, String roleId, String roleName, PurchaseServer serverPurchaseAction) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity
                + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " serverPurchaseAction=" + serverPurchaseAction);
        final Context applicationContext = activity.getApplicationContext();
        if (!isPreRegisterEnabled(applicationContext)) {
            LogHelper.d(LOG_TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }

        // Continues only if UserInfoStore reports no store purchase or the user came from
        // pre-register. A user who has a store purchase and is not from pre-register stops here.
        if (!UserInfoStore.getInstance().hasNoStorePurchase() && !UserInfoStore.getInstance().isFromPreRegister()) {
            LogHelper.d(LOG_TAG, "用户不是来自于预注册！");
            return;
        }

        String productId = getPreRegisterProductId(activity.getApplicationContext());
        LogHelper.i(LOG_TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);
        // clearPreRegisterCache sets this DAO flag, so once the reward is delivered, or status
        // 20051 arrives, later calls end here.
        if (purchaseDao.isGetPreRegisterReward(activity)) {
            LogHelper.i(LOG_TAG, "you had got the pre-register reward. id=" + productId);
            return;
        }

        // The positional values are passed to PurchaseInfo as given: role and server come from the
        // caller, and the product is the pre-register id.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverCode,
                productId, "", "", "1");
        PurchaseUtils.fillLoginInfo(purchaseInfo);
        // This flow always targets Google Play, so the Google Play key is set here whatever store
        // is configured, and the delivery goes to Google Play's endpoint.
        purchaseInfo.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        PlatformInfo.setGooglePlayApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
        PurchaseListener<Bundle> purchaseListener = new PurchaseListener<Bundle>() {
            @Override
            public void onCancel() {
                LogHelper.w(LOG_TAG, "getPreRegisterReward onCancel");
            }

            @Override
            public void onError(int statusCode, String desc, Map<String, Object> res) {
                onFailure(statusCode, desc);
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                String errorMsg = "[ code = " + statusCode + " ] " + errMsg;
                LogHelper.w(LOG_TAG, "getPreRegisterReward onFailure msg = " + errorMsg);
                // Status 20051 is handled like success and clears the cache, so the reward is not
                // requested again. Any other failure is tracked and the cache is kept, so a later
                // call can try again.
                if (statusCode == 20051) {
                    clearPreRegisterCache(applicationContext);
                } else {
                    RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo,
                            PlatformInfo.Platform.GOOGLEPLAY, statusCode, errMsg);
                }
            }

            @Override
            public void onSuccess(Bundle res) {
                LogHelper.i(LOG_TAG, "getPreRegisterReward onSuccess");
                clearPreRegisterCache(applicationContext);
            }
        };
        // Delivers the StorePurchaseData that handlePreRegister stored in UserInfoStore during
        // init. This object also serves as the contact-service listener for the resupply step.
        PurchaseInstrumentation.getInstance().getPreRegisterReward(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo,
                UserInfoStore.getInstance().getPurchaseData(), serverPurchaseAction,
                this, purchaseListener);
    }

    private void clearPreRegisterCache(Context applicationContext) {
        // Both steps are needed. The DAO flag stops future attempts, and clearing UserInfoStore
        // drops the stored pre-register purchase.
        purchaseDao.markPreRegisterRewardReceived(applicationContext);
        UserInfoStore.getInstance().clearStorePurchase();
    }

    /* *************************************  util ************** ****************************/


    public void savePurchaseBundle(Activity activity, PurchaseInfo purchaseInfo) {
        // Saves the request fields under fixed PREF_ keys through the DAO, using the application
        // context; purchaseInfo must not be null.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    protected PurchaseInfo toPurchaseInfo2(OrderInfo orderInfo) {
        // Delegates to PurchaseUtils.toPurchaseInfo, so a null order gives null.
        return PurchaseUtils.toPurchaseInfo(orderInfo);
    }

    /**
     * 生成订单信息
     * @param transId
     * @param purchaseInfo
     * @param productDetails
     * @return
     */
    @Override
    public OrderInfo createOrder(String transId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        // Both paths end in PurchaseUtils.buildOrderInfo unless a handler subclass overrides
        // createOrderInfo. OrderIdCallback reaches this method once a trans id arrives.
        if (orderHandler != null) {
            return orderHandler.createOrderInfo(transId, purchaseInfo, productDetails);
        }
        return PurchaseUtils.buildOrderInfo(transId, purchaseInfo, productDetails);
    }

    /**
     * Adapts a store purchase result to a delivery listener. Success wraps the StorePurchaseData
     * and its product id in a new DeliverInfo. The status code given to onSuccess is dropped,
     * onError passes a null map, and a null listener turns every call into a no-op.
     */
    public class StorePurchaseCallback implements ResultCallback2<StorePurchaseData> {
        private PurchaseListener<DeliverInfo> listener;

        public StorePurchaseCallback(PurchaseListener<DeliverInfo> listener) {
            this.listener = listener;
        }

        @Override
        public void onError(int statusCode, String errMsg) {
            if (listener != null) {
                listener.onError(statusCode, errMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errMsg);
            }
        }

        @Override
        public void onSuccess(int statusCode, StorePurchaseData object) {
            if (listener != null) {
                DeliverInfo deliverInfo = new DeliverInfo();
                deliverInfo.setProductId(object.getProductId());
                deliverInfo.setStorePurchaseData(object);
                listener.onSuccess(deliverInfo);
            }
        }
    }

    /**
     * 获取订单的transId  即串号 交易id
     */
    public class OrderIdCallback implements ResultCallback2<String> {
        private PurchaseProductDetails productDetails;
        private PurchaseInfo purchaseInfo;
        private PurchaseListener<OrderInfo> listener;

        public OrderIdCallback(PurchaseInfo purchaseInfo,
                               PurchaseProductDetails productDetails, PurchaseListener<OrderInfo> listener) {
            this.productDetails = productDetails;
            this.purchaseInfo = purchaseInfo;
            this.listener = listener;
        }

        @Override
        public void onError(int statusCode, String errMsg) {
            if (listener != null) {
                listener.onError(statusCode, errMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errMsg);
            }
        }

        //创建订单
        @Override
        public void onSuccess(int statusCode, String transId) {
            // The trans id is turned into an OrderInfo through the enclosing business's
            // createOrder, so an orderHandler set there shapes the order. Errors and failures pass
            // straight through, and a null listener ignores them.
            if (listener != null) {
                listener.onSuccess(createOrder(transId, purchaseInfo, productDetails));
            }
        }
    }
}
