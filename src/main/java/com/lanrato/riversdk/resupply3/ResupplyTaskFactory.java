/*
 * Single-method contract for running a resupply request against a PurchaseServer and reporting the
 * outcome as an ApiResult.
 */
package com.lanrato.riversdk.resupply3;

import com.lanrato.riversdk.purchase5.ApiResult;
import com.lanrato.riversdk.core.purchase.PurchaseServer;

public interface ResupplyTaskFactory{
    ApiResult createTask(PurchaseServer serverAction);
}
