/*
 * Adds an error-count share to each IP's grade, so IPs with fewer total errors than the worst IP
 * gain more points.
 */
package com.lanrato.riversdk.scorerules;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.dns.DnsConfig;

import java.util.List;

/**
 * <pre>
 * 根据错误次数打分(错误次数越少分数越高)
 * 1.找出参与打分的所有ip中的最高错误次数，若某个ip没有失败过，则当前ip的分数为max值
 * 2.某个ip的打分公式如下
 * score=(最高错误次数-当前ip的错误次数)/最高错误次数)*满分值
 * 例如:
 * 最高错误次数为10,当前ip的错误次数为4,那么当前ip获得的分数为(10-4)/10*权重分（假设为80，那么得分就为48）
 * 3.如果最高记录为0,分数记为max值
 * </pre>
 */
public class ErrorCountScorePlugin extends ScorePlugin {

    private static final String TAG = "ErrorCountScorePlugin";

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
        return DnsConfig.ERROR_COUNT_WEIGHT;
    }

    @Override
    public void updateScores(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        //找出最高的错误次数
        int highestRecord = Integer.MIN_VALUE;
        for (IPConnectInfo ipInfo : list) {
            highestRecord = Math.max(highestRecord, ipInfo.getTotalErrorCount());
        }

        // The IP with the highest count gets getMinScore, 0. Example with weight 50: highest count
        // 5, an IP with 2 errors gets (5-2)/5*50 = 30, and one with no errors gets the full 50.
        for (IPConnectInfo ipInfo : list) {
            float currGrade = ipInfo.getGrade();
            float tmpGrade = getMinScore();
            if (highestRecord == 0) {
                tmpGrade = getFullScore();
            } else if (ipInfo.getTotalErrorCount() != highestRecord) {
                //防止除零发生
                tmpGrade = ((highestRecord - ipInfo.getTotalErrorCount()) * 1f / highestRecord) * getWeight();
            }
            // The share is added to the grade rather than replacing it, so it sums with the shares
            // of rules run before this one.
            currGrade = currGrade + tmpGrade;
            ipInfo.setGrade(currGrade);
        }
    }
}
