/*
 * Adds a recent-failure share to each IP's grade, cut down for failures within the last two
 * minutes.
 */
package com.lanrato.riversdk.scorerules;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.dns.DnsConfig;

import java.util.List;

/**
 * <pre>
 * 根据最后连接失败的时间进行打分
 * 1.最后失败时间早于当前时间120s前的ip不会被惩罚，得满分
 * 2.120s内失败过的ip打分公式如下
 * score=((当前时间-最后失败时间)/120s)*满分值
 * </pre>
 */
public class LastFailedTimePlugin extends ScorePlugin {

    private static final String TAG = "LastFailedTimePlugin";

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
        return DnsConfig.LAST_FAILED_TIME_WEIGHT;
    }

    @Override
    public void updateScores(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        long currTime = System.currentTimeMillis();
        // The window is 120,000 ms, the same divisor used below.
        long targetTime = currTime - 2 * 60 * 1000;//2min
        for (IPConnectInfo ipInfo : list) {
            float currGrade = ipInfo.getGrade();
            float tmpGrade = getFullScore();
            long lastFailedTime = ipInfo.getLastFailedTime();
            // Example with weight 20: a failure 30 s ago gives 30000/120000*20 = 5, one 90 s ago
            // gives 15, and one older than two minutes, or a time of 0, gives the full 20.
            if (lastFailedTime >= targetTime) {
                tmpGrade = ((currTime - lastFailedTime) * 1f / (2 * 60 * 1000)) * getWeight();
            }
            currGrade = currGrade + tmpGrade;
            ipInfo.setGrade(currGrade);
        }
    }
}
