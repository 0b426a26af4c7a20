/*
 * Decides whether a limited-quota product may be bought again, and reroutes the purchase chain
 * when it may not. checkPurchase returns 0 when limiting is off or nothing matches, 1 when an
 * unconsumed store purchase resolves to an order for the same CP product, and 2 when only a
 * deliverable order from ResupplyManager matches. Both lookups run on TaskExecutor and wait at
 * most 3000 ms each, and any failure counts as no match. deliverPurchase takes that status, adds a
 * finish action that cancels the purchase, and for status 1 also adds a consume step.
 */
package com.lanrato.riversdk.limitedpurchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.ActionChain;
import com.lanrato.riversdk.purchase.action.ConsumeListAction;
import com.lanrato.riversdk.purchase2.PurchaseFlow;
import com.lanrato.riversdk.resupply.ResupplyManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 限定额度购买 策略
 */
public class LimitedPurchaseStrategy implements PurchaseFlow {
	private static final String TAG = "CustomLimitedStrategy";

	/**
	 * Returns 1 at the first store purchase whose payload resolves to an order with the same
	 * non-empty CP product id as the request, otherwise 0. Each purchase can block up to 3000 ms
	 * on its lookup, and purchases that resolve to no order are skipped.
	 */
	private int hasLimitedInUnconsumed(final PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases){
		OrderInfo orderInfo;
		for (StorePurchaseData storePurchaseData: unConsumePurchases) {
			orderInfo = parsePurchaseOrder(storePurchaseData.getDeveloperPayload());
			LogHelper.d(TAG, "----------hasLimitedInUnConsumePurs-------------");
			LogHelper.d(TAG, "storePurchaseData:" + StringUtils.toJson(storePurchaseData));
			LogHelper.d(TAG, "orderInfo:" + StringUtils.toJson(orderInfo));

			if (orderInfo == null) {
				continue;
			}
			String equatableStr = purchaseInfo.getCpProductId();
			String collateStr = orderInfo.getCpProductId();
			if (StringUtils.isNotEmpty(equatableStr) && StringUtils.isNotEmpty(collateStr) && equatableStr.equals(collateStr)) {
				return 1;
			}
		}
		return 0;
	}
	
	@Override
	public int checkPurchase(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases) {
		// A null request, or one with limiting turned off, is never blocked.
		if (purchaseInfo == null || !purchaseInfo.isOpenLimited()) {
			return 0;
		} else {
			int status = 0;
			if (unConsumePurchases != null && unConsumePurchases.size() > 0) {
				status = hasLimitedInUnconsumed(purchaseInfo, unConsumePurchases);
			}
			// The resupply store is queried only when no unconsumed purchase matched, so status 1
			// takes precedence over 2.
			if (status == 0) {
				status = hasLimitedInStoreHistory(purchaseInfo);
			}
			return status;
		}
	}

	/**
	 * The payload is used as the transaction id for the lookup. An empty payload, a timeout, a
	 * cancellation or a lookup error all yield null, which the caller skips.
	 */
	private OrderInfo parsePurchaseOrder(final String developerPayload) {
		if (StringUtils.isEmpty(developerPayload)) {
			return null;
		}
		Future<OrderInfo> future = TaskExecutor.getInstance().submit(new Callable<OrderInfo>() {
			@Override
			public OrderInfo call() throws Exception {
				return ResupplyManager.getInstance().getOrderInfoByTransId(developerPayload);
			}
		}, null);
		try {
			OrderInfo orderInfo = future.get(3000, TimeUnit.MILLISECONDS);
			return orderInfo;
		} catch (TimeoutException | CancellationException e) {
			LogHelper.exception(TAG, e);
		} catch (Exception e) {
			LogHelper.exception(TAG, e);
		}
		return null;
	}

	private int hasLimitedInStoreHistory(PurchaseInfo purchaseInfo) {
		int status = 0;
		List<OrderInfo> list = queryUnconsumedPurchases();
		if (list == null || list.size() == 0) {
			return status;
		}
		for (OrderInfo orderInfo : list) {
			// Orders with an empty CP product id never match, and a null request id fails the
			// equals check.
			if (StringUtils.isNotEmpty(orderInfo.getCpProductId()) && orderInfo.getCpProductId().equals(purchaseInfo.getCpProductId())) {
				status = 2;
				break;
			}
		}
		return status;
	}

	/**
	 * Returns null on timeout or error, which hasLimitedInStoreHistory treats as having no
	 * history.
	 */
	private List<OrderInfo> queryUnconsumedPurchases() {
		Future<List<OrderInfo>> future = TaskExecutor.getInstance().submit(new Callable<List<OrderInfo>>() {
			@Override
			public List<OrderInfo> call() throws Exception {
				return ResupplyManager.getInstance().collectDeliverableOrders();
			}
		}, null);
		try {
			List<OrderInfo> list = future.get(3000, TimeUnit.MILLISECONDS);
			return list;
		} catch (TimeoutException | CancellationException e) {
			LogHelper.exception(TAG, e);
		} catch (Exception e) {
			LogHelper.exception(TAG, e);
		}
		return null;
	}

	@Override
	public void deliverPurchase(int status, ActionChain realChain, List<StorePurchaseData> unConsumePurchases) {
		LogHelper.d(TAG, "handleLimitedPurchase limitedPos=" + status + " realChain=" + realChain + " unConsumePurchases=" + unConsumePurchases);
		ActionChain actionChain = realChain;
		//查询结束后，添加结束的action
		actionChain.listener.queryPurchaseEnd(1, "SUCCESS", unConsumePurchases);
		FinishPurchaseAction finishAction = new FinishPurchaseAction(FinishPurchaseAction.FINISH_ACTION);
		actionChain.insertAction(actionChain.index, finishAction);

		// Only status 1 adds a consume step, inserted at the same index after the finish action
		// was placed there. For status 0 or 2, only the finish action is added.
		if (status == 1) {
			ConsumeListAction consumeAction = new ConsumeListAction("ConsumeListAction");
			actionChain.insertAction(actionChain.index, consumeAction);
		}
		// Resumes the chain from its current index, passing the unconsumed purchases as input to
		// the inserted actions.
		actionChain.proceed(unConsumePurchases);
	}

}
