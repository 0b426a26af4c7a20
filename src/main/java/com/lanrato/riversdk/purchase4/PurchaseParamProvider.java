/*
 * Contract for turning a purchase request, together with product details or an existing store
 * purchase and an extra Bundle, into string parameter maps, and for mapping a store platform to
 * its code and name. BasePurchaseHandler declares it and leaves the implementation to store
 * handlers.
 */
package com.lanrato.riversdk.purchase4;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface PurchaseParamProvider {
    Map<String, String> buildPurchaseParams(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle extra);

    Map<String, String> buildStorePurchaseParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extra);

    String getPlatformCode(PlatformInfo.Platform platform);

    String getPlatformName(PlatformInfo.Platform platform);
}
