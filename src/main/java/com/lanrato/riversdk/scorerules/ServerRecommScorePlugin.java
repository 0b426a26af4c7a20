/*
 * Declares a server-recommendation rule whose isEnabled returns false and whose updateScores
 * leaves every grade unchanged; its weight is DnsConfig.SERVER_RECOMM_WEIGHT.
 */
package com.lanrato.riversdk.scorerules;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.dns.DnsConfig;

import java.util.List;

public class ServerRecommScorePlugin extends ScorePlugin {

    private static final String TAG = "ServerRecommScorePlugin";
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getWeight() {
        return DnsConfig.SERVER_RECOMM_WEIGHT;
    }

    @Override
    public void updateScores(List<IPConnectInfo> list) {

    }
}
