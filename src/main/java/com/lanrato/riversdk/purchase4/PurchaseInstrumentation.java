/*
 * Single entry point that turns purchase requests into PurchaseTask objects and queues them on
 * PurchaseTaskPool, which runs one task at a time. Each method configures a PurchaseAction
 * (platform, request, listeners and the actions to run after it) and wraps the call to run in a
 * task; the pool then swaps in its own listener so it knows when the task ends. Normal and async
 * purchases share one long-lived PurchaseAction held in a field, which cancel, onActivityResult
 * and destroy also reach. Product queries, pre-register delivery and history checks each build a
 * fresh action that nothing else can reach.
 */
package com.lanrato.riversdk.purchase4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseServer;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.action.PreRegisterEndAction;
import com.lanrato.riversdk.purchase.action.ResupplyAction;
import com.lanrato.riversdk.purchase.PurchaseActionChain;
import com.lanrato.riversdk.purchase.listener.APActionListener;
import com.lanrato.riversdk.purchase.listener.CPActionListener;
import com.lanrato.riversdk.purchase2.PurchaseFlow;

import java.util.List;

import org.json.JSONObject;

/**
 * <p> 购买流程的调度者，负责购买任务的动作线程切换和转发
 * <p> 动作有：
 * <ol>
 *     <li> 购买的发起(含查询 )
 *     <li> 取消购买
 *     <li> 调起的Activity的回调
 * </ol>
 * <p> {@link PurchaseTaskPool} 购买任务池（单例), 负责放在购买任务，调度，以及购买超时的线程唤醒
 */
public class PurchaseInstrumentation {
    private final static String LOG_TAG = "PInstrumentation";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile PurchaseInstrumentation instance;

    /**
     * Shared by purchaseNormal and purchaseAsync: created on first use, reconfigured on every
     * purchase and set to null by destroy. cancel and onActivityResult act on whatever it
     * currently holds.
     */
    private PurchaseAction purchaseAction;

    public static PurchaseInstrumentation getInstance() {
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }

        return instance;
    }

    private PurchaseInstrumentation() {
    }

    public void purchaseNormal(final Activity activity, PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo,
                                   PurchaseServer serverAction,
                                   ResupplyAction.ContactServiceListener contactServiceAction,
                                   PurchaseFlow limitedStrategy,
                                   com.lanrato.riversdk.callback2.PurchaseListener<Bundle> purchaseListener,
                                   BasePurchaseBusinessImp business) {
        LogHelper.d("PurchaseInstrumentation", "purchaseNormal activity=" + activity + " platform=" + platform
            + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" +
            contactServiceAction + " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener +
            " business=" + business);

        // Reuses the existing action, so every setter below overwrites the previous purchase's
        // settings on the same object.
        if (purchaseAction == null) {
            purchaseAction = new PurchaseAction();
        }
        // CPActionListener is what sets this flow apart from purchaseAsync, which uses
        // APActionListener. After the purchase, a single ResupplyAction runs with the
        // contact-service listener.
        purchaseAction.setPlatform(platform).setPurchaseInfo(purchaseInfo)
            .setPurchaseListener(purchaseListener).setActionListener(new CPActionListener(activity.getApplicationContext(),
                platform, purchaseInfo, business)).setServerAction(serverAction)
            .setLimitedStrategy(limitedStrategy)
            .setAfterActions(new com.lanrato.riversdk.purchase.action.PurchaseAction[]{
                new ResupplyAction("ResupplyAction", contactServiceAction)
            });

        // false runs the task on the main thread. The name "purchase" is the one destroy passes to
        // disposeTask; a task with any other name is not matched there.
        PurchaseTask purchaseTask = new PurchaseTask("purchase", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.purchase(activity);
            }
        };
        // enqueue either runs the task at once or queues it behind the running task. The timeout
        // is scheduled in both cases and acts only if the task is still waiting after
        // TimeoutRunnable.TIMEOUT_MS.
        PurchaseTaskPool.getInstance().enqueue(purchaseTask);//保证顺序和超时通知
        PurchaseTaskPool.getInstance().scheduleTimeout(purchaseTask);
    }

    /**
     * 发起购买操作
     * @param activity
     * @param platform
     * @param purchaseInfo
     * @param serverAction
     * @param contactServiceAction
     * @param limitedStrategy  如果不为空，购买产品存在数量限制
     * @param purchaseListener
     * @param business
     */
    public void purchase(final Activity activity, PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo,
                                   PurchaseServer serverAction,
                                   ResupplyAction.ContactServiceListener contactServiceAction,
                                   PurchaseFlow limitedStrategy,
                                   com.lanrato.riversdk.callback2.PurchaseListener<Bundle> purchaseListener,
                                   BasePurchaseBusinessImp business) {

        // Only the exact mode string "1" selects the normal flow; any other value, including an
        // empty string, goes to purchaseAsync.
        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + platform
                + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener
                + " business=" + business);

        // 普通模式和异步模式的处理方式 分别启动
        if (purchaseInfo.getPurchaseMode().equals("1")) {
            // 普通模式
            purchaseNormal(activity, platform, purchaseInfo, serverAction, contactServiceAction, limitedStrategy, purchaseListener, business);
        } else {
            // 异步模式
            purchaseAsync(activity, platform, purchaseInfo, serverAction, contactServiceAction, limitedStrategy, purchaseListener, business);
        }
    }

    /**
     * purchase 发起查询商品的详情
     * @param context
     * @param type
     * @param productIds
     * @param listener
     */
    public void queryProductIdDetails(final Context context, PlatformInfo.Platform platform, int type, final List<String> productIds, PurchaseListener<JSONObject> listener) {
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context + " platform=" + platform
            + " type=" + type + " productIds=" + productIds + " listener=" + listener);

        // A fresh action rather than the shared field, so a query does not change a purchase's
        // settings. It carries only the platform and listener, runs on a worker thread and gets no
        // timeout.
        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform).setPurchaseListener(listener);
        final int productType = type;
        PurchaseTask task = new PurchaseTask("queryProductIdDetails", action) {
            @Override
            public void run() {
                action.queryProducts(context, productType, productIds);
            }
        };
        PurchaseTaskPool.getInstance().enqueue(task);
    }

    /**
     * 异步模式
     * @param activity
     * @param platform
     * @param purchaseInfo
     * @param serverAction
     * @param contactServiceAction
     * @param limitedStrategy 如果不为空，购买产品存在数量限制
     * @param purchaseListener 接口回调
     * @param business
     */
    public void purchaseAsync(final Activity activity, PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo,
                                          PurchaseServer serverAction,
                                          ResupplyAction.ContactServiceListener contactServiceAction,
                                          PurchaseFlow limitedStrategy,
                                          com.lanrato.riversdk.callback2.PurchaseListener<Bundle> purchaseListener,
                                          BasePurchaseBusinessImp business) {

        LogHelper.d("PurchaseInstrumentation", "purchaseAsync activity=" + activity + " platform=" + platform
                + " purchaseInfo=" + purchaseInfo + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener
                + " business=" + business);

        if (purchaseAction == null) {
            purchaseAction = new PurchaseAction();
        }
        // Same setup as purchaseNormal except for APActionListener. The task below is named
        // "purchaseAsync" and also runs on the main thread.
        purchaseAction.setPlatform(platform).setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener).setActionListener(new APActionListener(activity.getApplicationContext(),
                        platform, purchaseInfo, business)).setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setAfterActions(new com.lanrato.riversdk.purchase.action.PurchaseAction[]{
                        new ResupplyAction("ResupplyAction", contactServiceAction)
                });

        // 内部队列切换 + 超时时间定时
        PurchaseTask purchaseTask = new PurchaseTask("purchaseAsync", purchaseAction, false) {
            @Override
            public void run() {
                purchaseAction.purchaseAsync(activity);
            }
        };
        PurchaseTaskPool.getInstance().enqueue(purchaseTask);//保证顺序和超时通知
        PurchaseTaskPool.getInstance().scheduleTimeout(purchaseTask);
    }

    /**
     * 领取预注册奖励
     *
     * @param activity
     * @param platform
     * @param purchaseInfo
     * @param storePurchaseData
     * @param serverPurchaseAction
     * @param contactServiceAction
     * @param purchaseListener
     */
    public void getPreRegisterReward(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, final StorePurchaseData storePurchaseData,
                                    PurchaseServer serverPurchaseAction,
                                    ResupplyAction.ContactServiceListener contactServiceAction,
                                    PurchaseListener<Bundle> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + platform
                + " purchaseInfo=" + purchaseInfo + " prePurchaseData=" + storePurchaseData + " serverAction=" + serverPurchaseAction
                + " contactServiceAction=" + contactServiceAction + " listener=" + purchaseListener);
        // A fresh action whose after-actions are PreRegisterEndAction and then a ResupplyAction
        // built with an extra false argument. No action listener or limit strategy is set, and no
        // timeout is scheduled.
        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform).setPurchaseInfo(purchaseInfo).setServerAction(serverPurchaseAction)
                .setPurchaseListener(purchaseListener)
                .setAfterActions(new PreRegisterEndAction("PreRegisterEndAction"),
                        new ResupplyAction("ResupplyAction", contactServiceAction, false));
        PurchaseTask task = new PurchaseTask("getPreRegisterReward", action) {
            @Override
            public void run() {
                // Delivers an existing store purchase instead of starting a new one, on a worker
                // thread.
                action.purchaseFromStoreData(activity, storePurchaseData);
            }
        };
        PurchaseTaskPool.getInstance().enqueue(task);
    }

    /**
     * 补发购买未完成的订单
     * @param context
     * @param purchaseInfo
     * @param platform
     * @param actionListener
     * @param listener
     */
    public void checkPurchaseHistory(final Context context, PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                                        com.lanrato.riversdk.purchase2.PurchaseListener actionListener,
                                        PurchaseListener<List<StorePurchaseData>> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo
                + " platform=" + platform + " actionListener=" + actionListener + " listener=" + listener);
        // The caller's purchase2 listener becomes the action listener and receives the
        // acknowledge, consume and query results; listener receives the overall outcome.
        final PurchaseAction action = new PurchaseAction();
        action.setPurchaseInfo(purchaseInfo);
        action.setPlatform(platform).setPurchaseListener(listener);
        action.setActionListener(actionListener);
        // 最后一个动作把查询到的订单交给动作链
        action.setAfterActions(new com.lanrato.riversdk.purchase.action.PurchaseAction[]{
                new com.lanrato.riversdk.purchase.action.PurchaseAction<List<StorePurchaseData>, PurchaseResult<Object>>("CheckPurchasesLastAction") {
                    // Ends the chain by handing the restored list to
                    // PurchaseActionChain.onSuccess. The chain is cast to that type, so it must be
                    // one.
                    @Override
                    public void run(ActionChain actionChain, List<StorePurchaseData> param) {
                        ((PurchaseActionChain) actionChain).onSuccess(param);
                    }
                }
        });
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", action) {
            @Override
            public void run() {
                // Runs on a worker thread with no timeout scheduled.
                action.restorePurchases((Context) context);
            }
        };
        PurchaseTaskPool.getInstance().enqueue(task);
    }

    public void cancel() {
        LogHelper.d("PurchaseInstrumentation", "cancel");
        // Only flags the shared action as cancelled. Queued tasks and the fresh actions made by
        // the other methods are not affected, and with no action held nothing happens.
        if (purchaseAction != null) {
            purchaseAction.setCancelled(true);
        }
    }

    /**
     * 回调activity的结果到购买动作
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode
                + " resultCode=" + resultCode + " data=" + data);
        // Results that arrive after destroy, or before any purchase, are dropped because no action
        // is held.
        if (purchaseAction != null) {
            purchaseAction.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void destroy(Context context) {
        LogHelper.d("PurchaseInstrumentation", "destory context=" + context);
        if (purchaseAction != null) {
            // The action is reset before it is dropped. Then a running task named "purchase" is
            // force-ended, which reports failure 10003 to its listener if its action had not
            // finished; a task named "purchaseAsync" does not match that name.
            purchaseAction.initialize(context);
        }
        purchaseAction = null;
        PurchaseTaskPool.getInstance().disposeTask("purchase");
    }

}
