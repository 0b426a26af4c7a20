/*
 * Adds a round-trip-time share to each IP's grade, more points the shorter its rtt is than the
 * slowest IP's; isEnabled returns false for this rule.
 */
package com.lanrato.riversdk.scorerules;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.dns.DnsConfig;

import java.util.List;

/**
 * <pre>
 * 根据rtt测速打分(rtt时间越短分数越高)
 * 1.找出参与打分的所有ip中的最高rtt耗时；
 * 2.某个ip的打分公式如下
 * score=(highestRecord-当前ip的rtt耗时)/最高rtt耗时)*满分值
 * 3.如果最高记录为0分数记为0
 * </pre>
 */
public class ScoreRuleA extends ScorePlugin {

    private static final String TAG = "SpeedTestScorePlugin";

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
        return DnsConfig.SPEED_TEST_WEIGHT;
    }

    @Override
    public void updateScores(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        //找出最高的rtt连接耗时
        int highestRecord = Integer.MIN_VALUE;
        for (IPConnectInfo ipInfo : list) {
            // Starting from Integer.MIN_VALUE lets the first IP set the maximum; the list is
            // non-empty here.
            highestRecord = Math.max(highestRecord, ipInfo.getRtt());
        }


        for (IPConnectInfo ipInfo : list) {
            float currGrade = ipInfo.getGrade();
            float tmpGrade = getMinScore();
            // The slowest IP gets getMinScore, 0. Example with weight 30: highest rtt 200, an IP
            // at 50 gets (200-50)/200*30 = 22.5.
            if (ipInfo.getRtt() != highestRecord) {
                if (highestRecord != 0) {
                    //防止除零发生
                    tmpGrade = ((highestRecord - ipInfo.getRtt())* 1f / highestRecord) * getWeight();
                }
            }
            currGrade = currGrade + tmpGrade;
            ipInfo.setGrade(currGrade);
        }
    }
}
