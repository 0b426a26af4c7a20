package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.billing.BillingHelper;
import com.lanrato.riversdk.core.model.SDKInformation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A player who pre-registered on Google Play: the store holds the game's pre-registration item
 * when the game starts, and the SDK takes it as the reward on the role report.
 */
@RunWith(RobolectricTestRunner.class)
public class PreRegisterTest extends GameHost {

    @Override
    protected void beforeLaunch() {
        SDKInformation.getInstance().getSdkBundle().putStringData("RiverSDK.PreRegisterId", "prereg_pack");
        try {
            BillingHelper.owned.add(new Purchase(new JSONObject().put("orderId", "GPA.pre").put("packageName", "com.m37.dtszj.a37")
                    .put("productId", "prereg_pack").put("purchaseState", 1).put("purchaseToken", "pre-token").toString(), ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void noPreRegisterItem() {
        SDKInformation.getInstance().getSdkBundle().putStringData("RiverSDK.PreRegisterId", "");
    }

    @Test
    public void preRegisterRewardIsDeliveredOnTheRoleReport() throws Exception {
        loginAndReportRole();
        assertEquals("prereg_pack", server.backend.preRegisterRewards.values().iterator().next());
    }
}
