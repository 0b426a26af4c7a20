/*
 * Hands out one purchase business per purchase-mode string, created on first request by a
 * BusinessFactory and cached in a static map. The factory is either set through setCreator or, on
 * first lookup, taken from the API that SdkRegistry builds for the configured PTCODE, when that
 * API implements BusinessFactory.
 */
package com.lanrato.riversdk.purchase4;

import com.lanrato.riversdk.api.BaseApi;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.factory.SdkRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>PurchaseBusinessFactory:购买业务类的工厂</p>
 *
 * @see BasePurchaseBusinessImp
 */
public class PurchaseBusinessFactory {
    private static BusinessFactory creator;
    private static BusinessCache businessCache = new BusinessCache();

    public static BasePurchaseBusinessImp getCurrentBusiness() {
        String purchaseMode = SDKInformation.getInstance().getConfigMap().getStringData("PURCHASE_MODE", "1");  //默认是1
        return getBusiness(purchaseMode);
    }

    public static void setCreator(BusinessFactory b) {
        creator = b;
    }

    public static BasePurchaseBusinessImp getBusiness(String type) {
        // The registry lookup runs only while no creator is set. If the created API is not a
        // BusinessFactory, the creator stays null and the lookup is repeated on the next call.
        if (creator == null) {
            String ptCode = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE", "");
            BaseApi api = SdkRegistry.createApi(ptCode);
            if (api instanceof BusinessFactory) {
                creator = (BusinessFactory) api;
            }
        }
        return businessCache.createBusiness(type);
    }

    private static class BusinessCache {
        private static final Map<String, BasePurchaseBusinessImp> businesses = new HashMap<>(4);

        public BasePurchaseBusinessImp createBusiness(String type) {
            // Cached instances outlive later setCreator calls: a type already in the map is
            // returned without asking the new creator. A null result is stored but treated as
            // missing next time, so the creator is asked again.
            BasePurchaseBusinessImp business = businesses.get(type);
            if (business == null) {
                business = creator.createPurchaseBusiness(type);
                businesses.put(type, business);
            }
            return business;
        }
    }

    public interface BusinessFactory {
        BasePurchaseBusinessImp createPurchaseBusiness(String type);
    }

}
