/*
 * Numbers purchase-flow stages by their position in an ordered list, so each start stage and its
 * end stage get adjacent ids ten apart. sortStages must fill the list first; until then every
 * lookup returns -1.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.ArrayList;
import java.util.List;

class PurchaseStageTrack implements StageTrack {
    private List<String> stageList = new ArrayList<>();

    // The stage id is the 1-based position in the list times 10.
    @Override
    public int getStageId(String stage) {
        for (int i = 0; i < stageList.size(); i++) {
            if (stageList.get(i).equals(stage)) {
                // For example, "init_end" at index 1 gives 20 and "resupply_end" at index 15 gives
                // 160.
                return (i + 1) * 10;
            }
        }
        return -1;
    }

    @Override
    public void sortStages() {
        // Clearing first keeps repeated calls from appending a second copy of every stage.
        stageList.clear();
        stageList.add("init_start");
        stageList.add("init_end");
        stageList.add("query_purchase_start");
        stageList.add("query_purchase_end");
        stageList.add("query_product_start");
        stageList.add("query_product_end");
        stageList.add("get_orderid_start");
        stageList.add("get_orderid_end");
        stageList.add("inapp_purchase_start");
        stageList.add("inapp_purchase_end");
        stageList.add("consume_start");
        stageList.add("consume_end");
        stageList.add("deliver_start");
        stageList.add("deliver_end");
        stageList.add("resupply_start");
        stageList.add("resupply_end");
    }

    @Override
    public String getFlowType() {
        return "purchase";
    }
}
