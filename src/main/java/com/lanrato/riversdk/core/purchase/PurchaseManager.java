/*
 * Builds and runs an ordered chain of purchase steps for each public request, choosing the store
 * handler and config by the request's platform. Each public method first checks the platform with
 * the PURCHASE component checker; the purchase entry points also require a valid Activity. Where a
 * failure is reported, it goes through the request's purchase listener; otherwise the config comes
 * from PlatformInfo.storeConfigs and the handler from the inherited purchaseHandlers map. Each
 * chain builder adds its steps in a fixed order, splices in the caller's extra actions where
 * supported, and starts the chain by calling proceed with the config.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.action.DeliverAsyncAction;
import com.lanrato.riversdk.action.GetOrderIdAsyncAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.BaseActionManager;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.ActionChain;
import com.lanrato.riversdk.purchase.AsyncPurchaseActionChain;
import com.lanrato.riversdk.purchase.CheckPurchaseActionChain;
import com.lanrato.riversdk.purchase.ConsumeSpActionChain;
import com.lanrato.riversdk.purchase.PurchaseActionChain;
import com.lanrato.riversdk.purchase.action.AcknowledgeAction;
import com.lanrato.riversdk.purchase.action.ConsumeAction;
import com.lanrato.riversdk.purchase.action.ConsumeListAction;
import com.lanrato.riversdk.purchase.action.DeliverAction;
import com.lanrato.riversdk.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.purchase.action.InitAction;
import com.lanrato.riversdk.purchase.action.QueryAction;
import com.lanrato.riversdk.purchase.action.QueryProductListAction;
import com.lanrato.riversdk.purchase.action.QueryPurchases2Action;
import com.lanrato.riversdk.purchase.action.QueryPurchasesAction;
import com.lanrato.riversdk.purchase.action.SubsAckListAction;
import com.lanrato.riversdk.purchase.action.SubsInitAction;
import com.lanrato.riversdk.purchase.action.SubsPurchaseAction;
import com.lanrato.riversdk.purchase.action.SubsQueryAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据平台组装并执行对应的支付Action链
 */

public class PurchaseManager extends BaseActionManager {
    private static final String TAG = "RiverPurchaseHandler";

    private PurchaseManager() {
    }

    /**
     * The field is volatile so that double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile PurchaseManager instance = null;

    /**
     * The outer null check avoids locking on every call. The inner check, made under the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * In the subscription flow, the order id is fetched only after the subscription setup and
     * query steps. The bought subscription is then acknowledged and delivered. Unlike the one-time
     * chains, this chain has no consume step.
     */
    private void runSubscriptionChain(final Activity context, PlatformInfo.PlatformConfig platformConfig,
                                      PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<com.lanrato.riversdk.purchase.action.PurchaseAction> actions = new ArrayList<>();
        //获取初始商店接口
        actions.add(new InitAction("InitAction"));
        //查询购买
        actions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actions.add(new SubsInitAction("SubsInitAction"));
        actions.add(new SubsQueryAction("SubsQueryAction"));
        //获取订单号
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        //开启买单流程
        actions.add(new SubsPurchaseAction("SubsPurchaseAction"));
        //认购单
        actions.add(new AcknowledgeAction("AcknowledgeAction"));
        //去服务器校验
        actions.add(new DeliverAction("DeliverAction"));

        PurchaseActionChain purchaseActionChain = new PurchaseActionChain(context, actions, 0, purchaseHandler, purchaseAction);
        //插入正常顺序前面
        purchaseActionChain.prependActions(purchaseAction.getPreActions());
        //可以添加之后的Action
        purchaseActionChain.appendActions(purchaseAction.getAfterActions());
        purchaseActionChain.proceed(platformConfig);
    }

    public void purchaseAsync(Activity context, PurchaseAction action) {
        // If either the platform check or the Activity check fails, the listener gets code 0 with
        // the same message and no chain is built.
        if (!getChecker(ComponentType.PURCHASE).checked(action.getPlatform()) || !ActivityUtils.isValid(context)) {
            String message = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0, message);
            return;
        }

        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.storeConfigs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
        // Purchase type 1 runs the async one-time chain and type 2 the subscription chain. Any
        // other value builds no chain and calls no listener.
        if (action.getPurchaseInfo().getPurchaseType() == 1) {
            runAsyncChain(context, platformConfig, purchaseHandler, action);
        } else if (action.getPurchaseInfo().getPurchaseType() == 2) {
            runSubscriptionChain(context, platformConfig, purchaseHandler, action);
        }
    }

    public void purchase(Activity context, PurchaseAction action) {
        if (!getChecker(ComponentType.PURCHASE).checked(action.getPlatform()) || !ActivityUtils.isValid(context)) {
            String message = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0, message);
            return;
        }
        //根据购买类型选择一次性商品或订阅的流程
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.storeConfigs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());

        // Type 1 runs the ordinary one-time chain; types other than 1 or 2 again do nothing.
        if (action.getPurchaseInfo().getPurchaseType() == 1) {
            runChain(context, platformConfig, purchaseHandler, action);
        } else if (action.getPurchaseInfo().getPurchaseType() == 2) {
            runSubscriptionChain(context, platformConfig, purchaseHandler, action);
        }
    }

    /**
     * This chain differs from runChain in order. The order id is fetched first, before store init,
     * and DeliverAsyncAction is queued before consumption instead of after it.
     */
    private void runAsyncChain(final Activity context, PlatformInfo.PlatformConfig platformConfig,
                              PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(
                TAG,
                "purchaseWithActionChainAsync activity=" + context +
                        " config=" + platformConfig +
                        " purchaseHandler=" + purchaseHandler +
                        " purchaseAction=" + purchaseAction
        );
        List<com.lanrato.riversdk.purchase.action.PurchaseAction> actions = new ArrayList<>();
        // 先获取订单号
        actions.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        // 获取商店初始化接口
        actions.add(new InitAction("InitAction"));
        // 查询购买
        actions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        // 查询商店商品
        actions.add(new QueryAction("QueryAction"));
        // 调用三方支付接口
        actions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        // 发货
        actions.add(new DeliverAsyncAction("DeliverAsyncAction"));

        AsyncPurchaseActionChain purchaseActionChain = new AsyncPurchaseActionChain(context, actions, 0, purchaseHandler, purchaseAction);
        //插入正常顺序前面
        purchaseActionChain.prependActions(purchaseAction.getPreActions());
        //可以添加之后的Action
        purchaseActionChain.appendActions(purchaseAction.getAfterActions());

        //最后消耗商品
        com.lanrato.riversdk.purchase.action.PurchaseAction consumeAction = new ConsumeAction("ConsumeAction");
        // This second appendActions call comes after the caller's after-actions are added, so the
        // consume step is the last action appended to the async chain.
        purchaseActionChain.appendActions(new com.lanrato.riversdk.purchase.action.PurchaseAction[]{consumeAction});

        purchaseActionChain.proceed(platformConfig);
    }

    private void runChain(final Activity context, PlatformInfo.PlatformConfig platformConfig,
                          PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(
            TAG,
            "purchaseWithActionChain activity=" + context +
                " config=" + platformConfig +
                " purchaseHandler=" + purchaseHandler +
                " purchaseAction=" + purchaseAction
        );
        // Here the order id is requested only after the store product query, and the purchase is
        // consumed before it is delivered.
        List<com.lanrato.riversdk.purchase.action.PurchaseAction> actions = new ArrayList<>();
        // 获取商店初始化接口
        actions.add(new InitAction("InitAction"));
        // 查询购买
        actions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        // 查询商店商品
        actions.add(new QueryAction("QueryAction"));
        // 获取订单号
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        // 调用三方支付接口
        actions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        // 消耗商品
        actions.add(new ConsumeAction("ConsumeAction"));
        // 发货
        actions.add(new DeliverAction("DeliverAction"));
        PurchaseActionChain purchaseActionChain = new PurchaseActionChain(context, actions, 0, purchaseHandler, purchaseAction);
        purchaseActionChain.prependActions(purchaseAction.getPreActions());
        purchaseActionChain.appendActions(purchaseAction.getAfterActions());
        purchaseActionChain.proceed(platformConfig);
    }

    /**
     * Does nothing, and calls no listener, when the action is null or its platform fails the
     * check; no Activity is needed.
     */
    public void initialize(Context context, PurchaseAction purchaseAction) {
        if (purchaseAction != null && getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
            purchaseHandler.initialize(context);
        }
    }

    /**
     * Resumes from existing store purchase data, so this flow skips the order id and store
     * purchase steps.
     */
    public void purchaseFromStoreData(Activity activity, StorePurchaseData preStorePurchaseData,
                                      PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !ActivityUtils.isValid(activity)) {
            String message = "params is empty or the "+purchaseAction.getPlatform().name()+" jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, message);
            return;
        }
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.storeConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler)purchaseHandlers.get(purchaseAction.getPlatform());
        runStoreDataChain(activity, platformConfig, preStorePurchaseData, purchaseHandler, purchaseAction);
    }

    private void runStoreDataChain(Activity activity, PlatformInfo.PlatformConfig platformConfig, StorePurchaseData preStorePurchaseData,
                                   PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        List<com.lanrato.riversdk.purchase.action.PurchaseAction> actions = new ArrayList<>();
        //获取初始商店接口
        actions.add(new InitAction("InitAction"));
        //查询对应单子的购买单子
        actions.add(new QueryPurchases2Action("QueryPurchases2Action", preStorePurchaseData));
        //消耗单子
        actions.add(new ConsumeAction("ConsumeAction"));
        //去服务器校验
        actions.add(new DeliverAction("DeliverAction"));
        ConsumeSpActionChain purchaseActionChain = new ConsumeSpActionChain(activity, actions, 0, purchaseHandler, purchaseAction);
        //插入正常顺序前面
        purchaseActionChain.prependActions(purchaseAction.getPreActions());
        //可以添加之后的Action
        purchaseActionChain.appendActions(purchaseAction.getAfterActions());
        purchaseActionChain.proceed(platformConfig);
    }

    /**
     * Unlike the purchase paths, this method makes no Activity check.
     */
    public void restorePurchases(Context context, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String message = "params is empty or the "+purchaseAction.getPlatform().name()+" jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, message);
            return;
        }
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.storeConfigs.get(purchaseAction.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        // The application context is passed, so the chain never holds the caller's Activity.
        runRestoreChain(context.getApplicationContext(), platformConfig, purchaseHandler, purchaseAction);
    }

    /**
     * The restore chain takes none of the caller's pre- or after-actions; it consumes the
     * purchases it finds as a list and then acknowledges subscriptions.
     */
    private void runRestoreChain(Context context, PlatformInfo.PlatformConfig platformConfig, PurchaseHandler purchaseHandler,
                                 PurchaseAction purchaseAction) {
        List<com.lanrato.riversdk.purchase.action.PurchaseAction> actions = new ArrayList<>();
        //获取初始商店接口
        actions.add(new InitAction("InitAction"));
        //查询用户的购买商品单子
        actions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        //消耗单子
        actions.add(new ConsumeListAction("ConsumeListAction"));
        //Ack掉订阅单
        actions.add(new SubsAckListAction("SubsAckListAction"));
        CheckPurchaseActionChain purchaseActionChain = new CheckPurchaseActionChain(context, actions, 0, purchaseHandler, purchaseAction);
        purchaseActionChain.proceed(platformConfig);
    }

    public void queryProducts(Context context, int productType, List<String> ids, PurchaseAction purchaseAction) {
        if (!getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            String message = "params is empty or the "+purchaseAction.getPlatform().name()+" jar is not found!";
            // Example: productType 1 reports 20010; 2 or any other value reports 20011.
            int purchaseMsg = productType == 1 ? 20010 : 20011;
            purchaseAction.getPurchaseListener().onFailure(purchaseMsg, message);
            return;
        }
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig = PlatformInfo.storeConfigs.get(purchaseAction.getPlatform());
        List<com.lanrato.riversdk.purchase.action.PurchaseAction> actions = new ArrayList<>();
        //获取初始商店接口
        actions.add(new InitAction("InitAction"));
        //查询商品列表
        actions.add(new QueryProductListAction("QueryProductListAction", productType, ids));
        // This is a plain ActionChain with only the init and product-list steps, and the caller's
        // extra actions are not applied to it.
        ActionChain purchaseActionChain = new ActionChain(context, actions, 0, purchaseHandler, purchaseAction);
        purchaseActionChain.proceed(platformConfig);
    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data, PurchaseAction action) {
        // Forwards the result only when the action is non-null and its platform passes the check;
        // otherwise the call is a silent no-op.
        if(action != null && getChecker(ComponentType.PURCHASE).checked(action.getPlatform())){
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
            purchaseHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
