/*
 * Names the purchase flow. Its id is built like the login flow's, from the encrypted getAdId()
 * value plus the current milliseconds, so it does not depend on the PurchaseInfo passed to
 * startFlow.
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * 下单追踪
 */
public class PurchaseFlowTrack extends FlowTrackBase<PurchaseInfo> {

    @Override
    protected void generateFlowId(PurchaseInfo purchaseInfo) {
        flowId = EncryptUtils.encrypt(SDKInformation.getInstance().getAdId() + System.currentTimeMillis());
    }

    @Override
    public String getFlowName() {
        return "purchase";
    }

}
