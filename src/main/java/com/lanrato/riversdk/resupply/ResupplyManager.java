/*
 * Keeps unfinished store purchases and their matching SDK orders both in memory and in
 * ResupplyDatabase, and redelivers them to the server one task at a time. init opens the database
 * and, on TaskExecutor's background path, loads both caches, offers every stored purchase to
 * addDeliverTask and trims old failed orders; init must run before anything that touches
 * resupplyDb. Purchases also arrive through addTask, addTaskBatch or the confirmed resupply dialog
 * and become ResupplyTask objects in deliverQueue. dispatchNextTask pulls a task and runs it with
 * the PurchaseServer picked by purchase mode. It then records the resulting order status and
 * dispatches the next task. Order statuses run from -1 to 2, and 1 or higher is treated as
 * delivered.
 */
package com.lanrato.riversdk.resupply;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.a0.ResupplyContactListener;
import com.lanrato.riversdk.a0.ResupplyErrorCallback;
import com.lanrato.riversdk.a0.ResupplyListener;
import com.lanrato.riversdk.purchase5.ApiResult;
import com.lanrato.riversdk.purchase5.ResupplyInfo;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.PurchaseServer;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDatabase;
import com.lanrato.riversdk.resupply3.ResupplyTask;
import com.lanrato.riversdk.resupply3.RetryResupplyTask;
import com.lanrato.riversdk.purchase4.PurchaseBusinessFactory;
import com.lanrato.riversdk.purchase4.PurchaseUtils;
import com.lanrato.riversdk.resupply2.ResupplyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class ResupplyManager {

    private static final String TAG =  "ResupplyPlugin";

    /**
     * Init reads only 15 order rows into orderInfoCache. Other orders are fetched on demand by
     * getOrderInfoByTransId.
     */
    private static final int ORDER_QUERY_LIMIT = 15;
    /**
     * The order cache is trimmed when it holds 20 or more entries, and the database keeps at most 20
     * records with status -1.
     */
    private static final int MAX_MEMORY_ORDERS = 20;
    /**
     * A single trim of orderInfoCache evicts at most this many status -1 entries.
     */
    private static final int REMOVE_BATCH_SIZE = 10;
    /**
     * This is 15 days in milliseconds: 15 × 24 × 3600 × 1000 = 1,296,000,000. It is used only to
     * log that a pending order has expired.
     */
    private static final long EXPIRE_DURATION_MS = 1296000000L;
    /**
     * A failed task that asks for a retry is re-queued only while getResupplyTime() is below 2.
     */
    private static final int MAX_RETRY_COUNT = 2;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static ResupplyManager instance;
    /**
     * Held around trimOrderInfoCache, so concurrent callers of putOrderInfoInMemory do not trim at
     * the same time.
     */
    private final Object lock = new Object();

    /**
     * Package-visible so that AddResupplyTaskRunnable can put a task at the head. Duplicate checks
     * rely on contains, which uses ResupplyTask.equals.
     */
    final Deque<ResupplyTask> deliverQueue = new LinkedBlockingDeque<>();
    /**
     * Holds the task currently inside reDeliver. dispatchNextTask uses it to drop a dequeued task
     * equal to one that is still running.
     */
    private final Queue<ResupplyTask> runningTasks = new ConcurrentLinkedQueue<>();

    /**
     * Keyed by SDK transaction id, which is the purchase's developer payload.
     */
    private final Map<String, OrderInfo> orderInfoCache = new ConcurrentHashMap<>(32);
    /**
     * Keyed by store order id (getOrderId).
     */
    private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<>();

    /**
     * Set by init and null until then. The Sync helpers pass it straight to ResupplyHelper.
     */
    ResupplyDatabase resupplyDb;

    private ResupplyManager() {
    }

    /**
     * Fills orderInfoCache from up to ORDER_QUERY_LIMIT rows, keyed by transaction id. A null or
     * empty result leaves the cache unchanged.
     */
    private void loadOrderInfoFromDb() {
        if (resupplyDb != null) {
            List<OrderInfo> orderInfoList = resupplyDb.queryOrderInfos(ORDER_QUERY_LIMIT);
            if (orderInfoList != null && orderInfoList.size() != 0) {
                for (OrderInfo orderInfo : orderInfoList) {
                    orderInfoCache.put(orderInfo.getTransId(), orderInfo);
                }
            }
        }
    }

    private void loadPurchaseDataFromDb() {
        if (resupplyDb != null) {
            List<StorePurchaseData> purchaseDataList = resupplyDb.queryStorePurchaseData();
            if (purchaseDataList != null && purchaseDataList.size() != 0) {
                for (StorePurchaseData data : purchaseDataList) {
                    purchaseDataCache.put(data.getOrderId(), data);
                }
            }
        }
    }

    private boolean isDeliverQueueEmpty() {
        return deliverQueue.isEmpty();
    }

    /**
     * Sorts a snapshot of the cached orders by OrderInfo's natural order and walks from the end,
     * removing up to 10 entries whose status is -1. Other statuses are skipped, so the cache can
     * stay at 20 or more entries. For example, 20 cached orders with 3 at -1 lose those 3 and 17
     * remain.
     */
    private void trimOrderInfoCache() {
        List<OrderInfo> tmpList = new ArrayList<>();
        tmpList.addAll(orderInfoCache.values());
        Collections.sort(tmpList);
        int count = 0;
        for (int i = tmpList.size() - 1; i >= 0 && count != REMOVE_BATCH_SIZE; i--) {
            OrderInfo orderInfo = tmpList.get(i);
            if (orderInfo.getStatus() == -1) {
                orderInfoCache.remove(orderInfo.getTransId());
                count++;
            }
        }
    }

    /**
     * For example, 27 records with status -1 lead to trimByStatus(-1, 7), which leaves 20 in the
     * database.
     */
    private void trimOverflowRecords() {
        int invalidCount = (int) resupplyDb.countByStatus(-1);
        if (invalidCount > MAX_MEMORY_ORDERS) {
            resupplyDb.trimByStatus(-1, invalidCount - MAX_MEMORY_ORDERS);
        }
    }

    /**
     * Purchases that are already delivered and consumed are removed first, so the following loop
     * does not offer them to addDeliverTask again.
     */
    private void processPendingPurchases() {
        consumeDeliveredPurchases();
        if (purchaseDataCache.size() > 0) {
            Set<Entry<String, StorePurchaseData>> entrySet = purchaseDataCache.entrySet();
            for (Entry<String, StorePurchaseData> entry : entrySet) {
                StorePurchaseData data = entry.getValue();
                addDeliverTask(data);
            }
        }
    }

    /**
     * A purchase is removed from both caches and the database only when its order status is at
     * least 1 and its consume status is 1. The ConcurrentHashMap entry set tolerates those
     * removals during the loop.
     */
    private void consumeDeliveredPurchases() {
        if (purchaseDataCache.size() == 0) {
            return;
        }
        Set<Entry<String, StorePurchaseData>> entrySet = purchaseDataCache.entrySet();
        for (Entry<String, StorePurchaseData> entry : entrySet) {
            StorePurchaseData data = entry.getValue();
            String developerPayload = data.getDeveloperPayload();
            // On a cache miss this may read the database and add the order to the cache.
            OrderInfo orderInfo = getOrderInfoByTransId(developerPayload);
            if (orderInfo != null && orderInfo.getStatus() >= 1) {
                if (data.getConsumeStatus() == 1) {
                    removeOrderAndDataSync(developerPayload, entry.getKey());
                }
            }
        }
    }


    /**
     * Uses the store timestamp, or the purchase time when that is empty, parsed as epoch
     * milliseconds. A missing or unparsable value counts as not expired. For example, a timestamp
     * 16 days old differs by more than 1,296,000,000 ms, so the result is true.
     */
    private boolean isPendingOrderExpired(StorePurchaseData data) {
        if (data == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        String timestamp = data.getTimestamp();
        if (StringUtils.isEmpty(timestamp)) {
            timestamp = data.getPurchaseTime();
        }
        try {
            long time = Long.parseLong(timestamp);
            return (currentTime - time) >= EXPIRE_DURATION_MS;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkTransIdValid(String transId) {
        return PurchaseUtils.isAsyncTransId(transId);
    }

    public PurchaseServer getPurchaseHandler(String purchaseMode) {
        return PurchaseBusinessFactory.getBusiness(purchaseMode);
    }

    private boolean isOrderInfoValid(OrderInfo orderInfo) {
        return orderInfo != null && orderInfo.isValid();
    }

    /**
     * Acts only when the payload is empty. It finds the stored order matching the product id and
     * the timestamp (or the purchase time). If that order is valid, its transaction id is written
     * into the purchase and the cached copy, and the order is cached. Returns whatever order was
     * found, valid or not, or null when the payload was already set.
     */
    private OrderInfo fixMissingDevPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + storePurchaseData);
        OrderInfo orderInfo = null;
        if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())
        ) {
            String productId = storePurchaseData.getProductId();
            String timestamp = storePurchaseData.getTimestamp();
            if (StringUtils.isEmpty(timestamp)) {
                timestamp = storePurchaseData.getPurchaseTime();
            }
            orderInfo = ResupplyHelper.getOrderByProductAndTime(resupplyDb, productId, timestamp);
            if (isOrderInfoValid(orderInfo)) {
                storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
                putOrderInfoInMemory(orderInfo);
                // containsValue uses StorePurchaseData.equals. The cached object is then fetched
                // by order id and updated too, because it may be a separate instance.
                if (purchaseDataCache.containsValue(storePurchaseData)) {
                    StorePurchaseData tmp = purchaseDataCache.get(storePurchaseData.getOrderId());
                    tmp.setDeveloperPayload(orderInfo.getTransId());
                }
            }
        }
        return orderInfo;
    }

    /**
     * Null or invalid orders are ignored. At 20 or more cached orders the cache is trimmed before
     * the put.
     */
    private void putOrderInfoInMemory(OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }
        if (orderInfoCache.size() >= MAX_MEMORY_ORDERS) {
            synchronized (lock) {
                trimOrderInfoCache();
            }
        }
        orderInfoCache.put(orderInfo.getTransId(), orderInfo);
    }

    /**
     * An order counts as verified when its product details are present and report isVaild.
     */
    private boolean isPurchaseVerified(OrderInfo orderInfo) {
        return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isVaild();
    }

    /**
     * Resolves the order for a purchase and, when a payload is known, creates or repairs its
     * stored record. It then queues a ResupplyTask, unless an equal task is already queued or the
     * order is already delivered.
     */
    private void addDeliverTask(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }
        OrderInfo orderInfo;
        String developerPayload = storePurchaseData.getDeveloperPayload();
        String gpOrderId = storePurchaseData.getOrderId();
        if (StringUtils.isNotEmpty(developerPayload)) {
            orderInfo = getOrderInfoByTransId(developerPayload);
        } else {
            orderInfo = fixMissingDevPayload(storePurchaseData);
            developerPayload = storePurchaseData.getDeveloperPayload();
        }
        // The payload is read again from the purchase because fixMissingDevPayload may have just
        // filled it in.
        if (StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            if (orderInfo == null) {
                // No stored order exists for this payload, so a minimal OrderInfo is built from
                // the purchase. saveOrderInfoSync persists it only if it passes isValid.
                orderInfo = new OrderInfo();
                orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                orderInfo.setPlatform(storePurchaseData.getPlatform());
                saveOrderInfoSync(orderInfo);
            } else if (!orderInfo.isValid()) {
                orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                orderInfo.setPlatform(storePurchaseData.getPlatform());
                updateOrderInfoSync(orderInfo);
            }
        }

        // orderInfo can still be null here when no payload could be resolved, and the task is
        // built and queued anyway.
        ResupplyInfo deliverTaskInfo = new ResupplyInfo(orderInfo, storePurchaseData);
        ResupplyTask task = new ResupplyTask(storePurchaseData.getOrderId(), deliverTaskInfo);
        LogHelper.e(TAG, "DeliverTask:" + StringUtils.toDebugString(task));
        // The duplicate check uses ResupplyTask.equals on a task built from the store order id.
        if (deliverQueue.contains(task)) {
            LogHelper.e(TAG, "DeliverTask already in queue!!!");
            return;
        }
        // The order is already delivered, so nothing is queued. Both records are removed once the
        // store purchase is also consumed.
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.e(TAG, "order already deliver!!!");
            LogHelper.e(TAG, "resupplyInfo:" + StringUtils.toDebugString(task.getResupplyInfo()));
            if (storePurchaseData.getConsumeStatus() == 1) {
                LogHelper.d(TAG, "clear invalid info!!!");
                removeOrderAndDataSync(developerPayload, gpOrderId);
            }
            return;
        }

        // Expiry is only logged, and an expired purchase is still queued.
        if (isPendingOrderExpired(storePurchaseData)) {
            LogHelper.i(TAG, "pending order is expired!!");
        }
        // Inserts the purchase row when it is absent. Otherwise it writes the resolved payload, so
        // the row matches the transaction id.
        StorePurchaseData purchaseData = ResupplyHelper.getPurchaseByGoogleOrderId(resupplyDb, gpOrderId);
        if (purchaseData == null) {
            ResupplyHelper.insertPurchase(resupplyDb, storePurchaseData);
        } else if (StringUtils.isNotEmpty(developerPayload)) {
            updateGpOrderDeveloperPayload(gpOrderId, developerPayload);
        }
        deliverQueue.offer(task);
    }

    /**
     * Takes one task from the head and runs it on the calling thread. reDeliver calls this again
     * when it finishes, so one call drains the queue. The chain stops when the queue is empty or
     * when the polled task is already running; that task is dropped without being re-queued.
     */
    final void dispatchNextTask() {
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + deliverQueue.size());
        ResupplyTask task = deliverQueue.pollFirst();
        if (task == null) {
            return;
        }
        if (runningTasks.contains(task)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.toDebugString(task));
            return;
        }
        reDeliver(task);
    }

    // region Sync DB methods (run on task thread)

    private void saveOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        // Invalid orders are neither cached nor stored.
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }

        putOrderInfoInMemory(orderInfo);
        ResupplyHelper.insertOrder(resupplyDb, orderInfo);
    }

    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }
        orderInfoCache.remove(sdkOrderId);
        ResupplyHelper.deleteTrans(resupplyDb, sdkOrderId);
    }

    private void updateOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfoSync orderInfo=" + orderInfo);
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);
        ResupplyHelper.updateOrder(resupplyDb, orderInfo);
    }

    private void saveStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        // A purchase without a store order id is skipped, since that id is the cache key.
        if (storePurchaseData == null || StringUtils.isEmpty(storePurchaseData.getOrderId())) {
            return;
        }
        purchaseDataCache.put(storePurchaseData.getOrderId(), storePurchaseData);
        ResupplyHelper.insertPurchase(resupplyDb, storePurchaseData);
    }

    private void removeStorePurchaseDataSync(String gpOrderId) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync googleOrderId=" + gpOrderId);
        if (StringUtils.isEmpty(gpOrderId)) {
            return;
        }
        purchaseDataCache.remove(gpOrderId);
        ResupplyHelper.deletePurchase(resupplyDb, gpOrderId);
    }

    private void updateConsumeStatusSync(String gpOrderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusSync gpOrderId=" + gpOrderId + " consumeStatus=" + consumeStatus);
        if (StringUtils.isEmpty(gpOrderId)) {
            return;
        }
        if (purchaseDataCache.get(gpOrderId) != null) {
            purchaseDataCache.get(gpOrderId).setConsumeStatus(consumeStatus);
        }
        ResupplyHelper.updatePurchaseStatus(resupplyDb, gpOrderId, consumeStatus);
    }

    /**
     * Statuses outside -1..2 are rejected here, including the -100 marker from
     * handleResupplyResult.
     */
    private void updateOrderStatusSync(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusSync transId=" + transId + " status=" + status);
        if (StringUtils.isEmpty(transId)) {
            return;
        }
        if (status < -1 || status > 2) {
            return;
        }

        if (orderInfoCache.get(transId) != null) {
            orderInfoCache.get(transId).setStatus(status);
        }
        ResupplyHelper.updateTransStatus(resupplyDb, transId, status);
    }

    /**
     * Inserts the purchase when it is not cached. Otherwise it updates only its consume status in
     * the cache and the database.
     */
    private void updateConsumeStatusSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null || StringUtils.isEmpty(storePurchaseData.getOrderId())) {
            return;
        }
        if (purchaseDataCache.get(storePurchaseData.getOrderId()) == null) {
            saveStorePurchaseDataSync(storePurchaseData);
        } else {
            updateConsumeStatusSync(storePurchaseData.getOrderId(), storePurchaseData.getConsumeStatus());
        }
    }

    /**
     * Only purchases already in purchaseDataCache are updated. Unknown ones are skipped, whereas
     * the single-item version inserts them.
     */
    private void updateConsumeStatusBatchSync(List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }

        for (StorePurchaseData data : storePurchaseDataList) {
            if (purchaseDataCache.get(data.getOrderId()) != null) {
                updateConsumeStatusSync(data.getOrderId(), data.getConsumeStatus());
            }
        }
    }

    /**
     * Either id may be empty. Each removal checks its own id and skips when it is empty.
     */
    private void removeOrderAndDataSync(String developerPayload, String gpOrderId) {
        LogHelper.d(TAG, "removeOrderAndDataSync developerPayload=" + developerPayload + " gpOrderId=" + gpOrderId);
        removeOrderInfoSync(developerPayload);
        removeStorePurchaseDataSync(gpOrderId);
    }

    /**
     * Returns the cached orders whose purchases are not yet delivered (status below 1) and
     * resubmits those purchases through addTaskBatch. Purchases with no cached order are left out.
     * addTaskBatch skips purchases that are already cached, so in practice it triggers
     * processPendingPurchases and a dispatch on the task thread.
     */
    public List<OrderInfo> collectDeliverableOrders() {
        List<OrderInfo> resultList = new ArrayList<>();
        List<StorePurchaseData> taskList = new ArrayList<>();
        if (purchaseDataCache.size() == 0) {
            return resultList;
        }
        Set<Entry<String, StorePurchaseData>> entrySet = purchaseDataCache.entrySet();
        for (Entry<String, StorePurchaseData> entry : entrySet) {
            StorePurchaseData data = entry.getValue();
            String developerPayload = data.getDeveloperPayload();
            // Reads only the cache and not the database, so orders outside the cached set are not
            // found.
            OrderInfo orderInfo = orderInfoCache.get(developerPayload);
            if (orderInfo != null && orderInfo.getStatus() < 1) {
                taskList.add(data);
                resultList.add(orderInfo);
            }
        }

        if (taskList.size() > 0) {
            addTaskBatch(taskList);
        }
        return resultList;
    }
    // endregion


    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task synchronously with the PurchaseServer picked by getResupplyStatus and applies
     * a result that carries data. A failure that asks for a retry goes back to the tail while its
     * resupply count is below 2. The task's listener is then posted to the main thread, and the
     * next task is dispatched on this thread.
     */
    private void reDeliver(final ResupplyTask resupplyTask) {
        LogHelper.d(TAG, "reDeliver task=" + resupplyTask);
        runningTasks.add(resupplyTask);
        final ApiResult purchaseResult = resupplyTask.createTask(
                getPurchaseHandler(
                        getResupplyStatus(
                                resupplyTask.getResupplyInfo().getOrderInfo(),
                                resupplyTask.getResupplyInfo().getStorePurchaseData())
                )
        );

        // The task leaves runningTasks before the recursive dispatch, so a retry just queued at
        // the tail is not dropped as running.
        runningTasks.remove(resupplyTask);
        // A result that carries data counts as having reached the server, and its code sets the
        // order status.
        if (purchaseResult.hasData()) {
            handleResupplyResult(purchaseResult, resupplyTask.getResupplyInfo());
        } else {
            // A failure with no retry, or with the limit reached, leaves the stored records as
            // they are.
            if (resupplyTask.isNeedRetry() && resupplyTask.getResupplyTime() < MAX_RETRY_COUNT) {
                deliverQueue.offerLast(resupplyTask);
            }
        }

        if (resupplyTask.getResupplyCallback() != null) {
            final ResupplyListener listener = resupplyTask.getResupplyCallback();
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    if (purchaseResult.hasData()) {
                        listener.onResupplySuccess(purchaseResult.getData());
                    } else {
                        listener.onResupplyFailure(purchaseResult.getMessage());
                    }
                }
            };
            TaskExecutor.getInstance().executeOnMain(callback);
        }
        dispatchNextTask();
    }

    /**
     * Updates records after a delivery attempt. Pending or unconsumed purchases keep their records
     * with the new status. A consumed purchase is removed together with its order when the order
     * is delivered (1 or 2) or has no order info. Otherwise it keeps both records and only the
     * status is written.
     */
    private void handleResupplyResult(ApiResult serverResult, ResupplyInfo resupplyInfo) {
        LogHelper.d(TAG, "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null) {
            return;
        }
        applyServerResultStatus(serverResult, resupplyInfo.getOrderInfo());
        // -100 marks a purchase that has no order info
        int status = -100;
        if (resupplyInfo.getOrderInfo() != null) {
            status = resupplyInfo.getOrderInfo().getStatus();
        }

        StorePurchaseData purchaseData = resupplyInfo.getStorePurchaseData();
        int consumeStatus = purchaseData.getConsumeStatus();
        boolean isPending = purchaseData.isPendingOrder();
        if (isPending || consumeStatus != 1) {
            updateOrderStatusSync(purchaseData.getDeveloperPayload(), status);
        } else {
            // For example, server code 20060 sets status 2, and with consume status 1 both the
            // purchase and the order are removed.
            if (status >= 1 || status == -100) {
                removeOrderAndDataSync(purchaseData.getDeveloperPayload(), purchaseData.getOrderId());
            } else {
                updateOrderStatusSync(purchaseData.getDeveloperPayload(), status);
            }
        }
    }

    // Maps the server result code to the order status
    private void applyServerResultStatus(ApiResult serverResult, OrderInfo orderInfo) {
        // For example, code 10001 sets status 0, which keeps the order undelivered, so
        // collectDeliverableOrders picks it up again. Any unlisted code becomes -1.
        if (orderInfo != null) {
            switch (serverResult.getCode()) {
                case 1:
                    orderInfo.setStatus(1);
                    break;
                case 10001:
                    orderInfo.setStatus(0);
                    break;
                case 20060:
                    orderInfo.setStatus(2);
                    break;
                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }

    /**
     * The database is created on the caller's thread and the loading runs on TaskExecutor.
     * Purchases load before orders, and then the pending purchases are queued. This only queues
     * tasks; nothing is dispatched until handleEnterServer, addTask or a batch call runs.
     */
    public void init(Context context){
        LogHelper.d(TAG, "init context=" + context);
        resupplyDb = new ResupplyDatabase(context);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyManager.this.loadPurchaseDataFromDb();
                ResupplyManager.this.loadOrderInfoFromDb();
                ResupplyManager.this.processPendingPurchases();
                ResupplyManager.this.trimOverflowRecords();
            }
        });
    }

    /**
     * The activity is held only through a WeakReference, so the queued work does not keep it
     * alive.
     */
    private void addResupplyTask(Activity activity, StorePurchaseData storePurchaseData, ResupplyContactListener<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        WeakReference<Activity> reference = new WeakReference<>(activity);
        AddResupplyTaskRunnable runnable =new AddResupplyTaskRunnable(this, storePurchaseData, reference, contactServiceAction);
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Maps the contact dialog's outcomes. Confirm calls onContactService, and cancel (including an
     * invalid activity) calls onResupplyCancel. A dialog error reports the original delivery error
     * rather than the dialog's exception.
     */
    private void showRemindDialog(Activity activity, final String originalError,final ResupplyContactListener<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + originalError + " contactServiceAction=" + contactServiceAction);
        ResupplyDialogHelper.showContactServiceDialogAsync(activity, new ResupplyErrorCallback() {

            @Override
            public void onConfirm() {
                if (contactServiceAction != null) {
                    contactServiceAction.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(originalError);
                }
            }
        });
    }

    /**
     * Chooses the purchase mode passed to PurchaseBusinessFactory. It is "1" with no order and the
     * order's mode otherwise. It becomes "2" when that mode is empty and PurchaseUtils treats the
     * payload as an async transaction id. For example, an empty mode with a non-async payload is
     * returned as empty. storePurchaseData must be non-null whenever the mode is empty.
     */
    public String getResupplyStatus(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        String status = "1";
        if (orderInfo != null) {
            status = orderInfo.getPurchaseMode();
        }
        if (StringUtils.isEmpty(status) && checkTransIdValid(storePurchaseData.getDeveloperPayload())) {
            status = "2";
        }
        return status;
    }

    /**
     * Dispatch goes through TaskExecutor.schedule rather than running on the caller's thread.
     */
    private void scheduleDispatch() {
        TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                dispatchNextTask();
            }
        });
    }

    /**
     * Checks the cache first and then the database. A row found there is cached if it is valid.
     * Returns null for an empty id or when no row exists.
     */
    public OrderInfo getOrderInfoByTransId(final String transactionId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transactionId);
        if (StringUtils.isEmpty(transactionId)) {
            return null;
        }
        if (orderInfoCache.get(transactionId) != null) {
            return orderInfoCache.get(transactionId);
        }
        OrderInfo orderInfo = ResupplyHelper.getOrderByTransId(resupplyDb, transactionId);
        putOrderInfoInMemory(orderInfo);
        return orderInfo;
    }

    public void removeOrderInfo(final String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(sdkOrderId);
            }
        });
    }

    public void saveOrderInfo(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }

    /**
     * Inserts when the database has no row for the transaction id. Otherwise it writes the product
     * price details only if the stored row lacks verified details and the new order has them. It
     * then updates the status, which is ignored outside -1..2. No other fields of the new order
     * are written on the update path.
     */
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null) {
                    return;
                }
                OrderInfo tmp = ResupplyHelper.getOrderByTransId(resupplyDb, orderInfo.getTransId());
                if (tmp == null) {
                    saveOrderInfoSync(orderInfo);
                } else {
                    if (!isPurchaseVerified(tmp) && isPurchaseVerified(orderInfo)) {
                        ResupplyHelper.insertTrans(resupplyDb, orderInfo.getTransId(), orderInfo.getProductId(), orderInfo.getProductDetails().getPriceMicros(), orderInfo.getProductDetails().getCurrencyCode());
                    }
                    updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getStatus());
                }
            }
        });
    }

    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(storePurchaseData);
            }
        });
    }

    public void removeOrderAndPurData(final String developerPayload, final String gpOrderId) {
        LogHelper.d(TAG, "removeOrderAndPurData developerPayload=" + developerPayload + " gpOrderId=" + gpOrderId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(developerPayload, gpOrderId);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike most public methods here. addDeliverTask calls it from
     * the task thread.
     */
    public void updateGpOrderDeveloperPayload(final String gpOrderId, final String transId) {
        if (purchaseDataCache.get(gpOrderId) != null) {
            purchaseDataCache.get(gpOrderId).setDeveloperPayload(transId);
        }
        ResupplyHelper.updatePayload(resupplyDb, gpOrderId, transId);
    }


    public void updateOrderStatus(final String transId, final int status) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + transId + " status=" + status);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, status);
            }
        });
    }

    /**
     * The activity is only logged. Dispatch is scheduled only when tasks are waiting.
     */
    public void handleEnterServer(Activity activity) {
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);

        if (isDeliverQueueEmpty()) {
            return;
        }
        scheduleDispatch();
    }

    /**
     * A null purchase cancels at once. Otherwise the tips dialog is shown, and only its confirm
     * queues the task. The dialog's cancel, including an invalid activity, is not forwarded to
     * contactServiceAction.
     */
    public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData, final ResupplyContactListener<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        if (storePurchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }
        ResupplyDialogHelper.showResupplyTipsDialogWithCallback(activity, new ResupplyErrorCallback() {
            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage());
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Returns true only when the purchase has no payload and fixMissingDevPayload finds a stored
     * order, valid or not. Only a valid order's transaction id is written into the purchase. A
     * purchase that already has a payload returns false.
     */
    public boolean hasResolvableDeveloperPayload(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null || StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            return false;
        }
        return fixMissingDevPayload(storePurchaseData) != null;
    }

    /**
     * Skips a purchase whose store order id is already cached. Otherwise it stores the purchase,
     * offers every cached purchase to addDeliverTask and dispatches.
     */
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (purchaseDataCache.containsKey(storePurchaseData.getOrderId())) {
                    return;
                }
                saveStorePurchaseDataSync(storePurchaseData);
                processPendingPurchases();
                dispatchNextTask();
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    public void addTaskBatch(List<StorePurchaseData> storePurchaseDataList) {
        addTaskBatchWithDispatch(storePurchaseDataList, true);
    }


    /**
     * Walks the list from last to first, storing the purchases that are not yet cached. With
     * shouldDispatchNow false they are only queued and wait for a later dispatch, such as from
     * handleEnterServer.
     */
    public void addTaskBatchWithDispatch(final List<StorePurchaseData> storePurchaseDataList, final boolean shouldDispatchNow) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (shouldDispatchNow ? 1 : 0));
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData data = storePurchaseDataList.get(i);
                    if (!purchaseDataCache.containsKey(data.getOrderId())) {
                        saveStorePurchaseDataSync(data);
                    }
                }
                processPendingPurchases();
                if (shouldDispatchNow) {
                    dispatchNextTask();
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Writes the product price and currency for a transaction in the background without touching
     * orderInfoCache.
     */
    public void updateProductDetailsAsync(final String transId, final String productId, final String localMoney, final String localCurrency) {
        LogHelper.d(TAG, "updateProductDetailsAsync transId=" + transId + " productId=" + productId + " localMoney=" + localMoney + " localCurrency=" + localCurrency);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyHelper.insertTrans(resupplyDb, transId, productId, localMoney, localCurrency);
            }
        });
    }

    /**
     * Binds the SDK order id in the database only, and the cached order is not changed.
     */
    public void updateSdkOrderIdAsync(final String transId, final String orderId) {
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId + " orderId=" + orderId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyHelper.bindOrderId(resupplyDb, transId, orderId);
            }
        });
    }

    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        });
    }

    /**
     * Runs collectDeliverableOrders in the background and discards the returned list.
     */
    public void collectDeliverableOrdersAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                collectDeliverableOrders();
            }
        });
    }

    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(storePurchaseData);
            }
        });
    }

    /**
     * Queued when the player confirms the resupply dialog: stores the purchase, puts a retrying
     * delivery task at the head of the queue and runs it. A failed delivery shows the contact
     * service dialog while the activity is still there.
     */
    static class AddResupplyTaskRunnable implements Runnable {
        private final ResupplyManager manager;
        private final StorePurchaseData storePurchaseData;
        private final WeakReference<Activity> activityRef;
        private final ResupplyContactListener<JSONObject> contactServiceAction;

        AddResupplyTaskRunnable(ResupplyManager manager, StorePurchaseData storePurchaseData,
                                WeakReference<Activity> activityRef, ResupplyContactListener<JSONObject> contactServiceAction) {
            this.manager = manager;
            this.storePurchaseData = storePurchaseData;
            this.activityRef = activityRef;
            this.contactServiceAction = contactServiceAction;
        }

        @Override
        public void run() {
            manager.saveStorePurchaseDataSync(storePurchaseData);
            // Reads from the cache or the database. The order is null for an empty or unknown
            // payload, and the task still runs.
            OrderInfo orderInfo = manager.getOrderInfoByTransId(storePurchaseData.getDeveloperPayload());
            RetryResupplyTask task = new RetryResupplyTask(storePurchaseData.getOrderId(), new ResupplyInfo(orderInfo, storePurchaseData));
            task.setResupplyCallback(new ResupplyListener<JSONObject>() {
                @Override
                public void onResupplySuccess(JSONObject obj) {
                    if (contactServiceAction != null) {
                        contactServiceAction.onResupplySuccess(obj);
                    }
                }

                @Override
                public void onResupplyFailure(String error) {
                    // A live activity gets the contact service dialog. Otherwise the failure goes
                    // straight to the listener.
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        manager.showRemindDialog(activity, error, contactServiceAction);
                    } else if (contactServiceAction != null) {
                        contactServiceAction.onResupplyFailure(error);
                    }
                }

                @Override
                public void onResupplyCancel() {
                    if (contactServiceAction != null) {
                        contactServiceAction.onResupplyCancel();
                    }
                }
            });
            // Removing first drops any equal queued task, so the retrying task with this callback
            // is the one at the head.
            manager.deliverQueue.remove(task);
            manager.deliverQueue.offerFirst(task);
            // Dispatch runs on this background thread and continues through the rest of the queue.
            manager.dispatchNextTask();
        }
    }
}
