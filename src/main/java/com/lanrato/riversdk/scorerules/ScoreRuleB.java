/*
 * Adds a success-count share to each IP's grade, in proportion to its count over the highest count
 * among the IPs.
 */
package com.lanrato.riversdk.scorerules;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.dns.DnsConfig;

import java.util.List;

/**
 * <pre>
 * 根据连接成功次数打分
 * 1.参与打分的所有ip中找到成功次数的最高记录
 * 2.某个ip的打分公式如下
 * score=(当前ip的成功次数/最高成功次数)*满分值
 * 3.如果最高记录为0分数记为0
 * </pre>
 */
public class ScoreRuleB extends ScorePlugin {

    private static final String TAG = "SuccessCountScorePlugin";

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getWeight() {
        return DnsConfig.SUCCESS_COUNT_WEIGHT;
    }

    @Override
    public void updateScores(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        //找出最高的成功次数
        int highestRecord = Integer.MIN_VALUE;
        // Starting from Integer.MIN_VALUE lets the first IP set the maximum; the list is non-empty
        // by this point.
        for (IPConnectInfo ipInfo : list) {
            highestRecord = Math.max(highestRecord, ipInfo.getTotalSuccCount());
        }

        for (IPConnectInfo ipInfo : list) {
            float currGrade = ipInfo.getGrade();
            float tmpGrade = getMinScore();
            // Example with weight 50: highest count 12, an IP with 3 successes gets 3/12*50 =
            // 12.5, and the top IP gets the full 50.
            if (highestRecord != 0) {
                //防止除零发生
                tmpGrade = (ipInfo.getTotalSuccCount() * 1f / highestRecord) * getWeight();
            }
            currGrade = currGrade + tmpGrade;
            ipInfo.setGrade(currGrade);
        }
    }
}
