/*
 * Adds a recent-success share to each IP's grade, rising linearly with how late in the last 24
 * hours its last success came.
 */
package com.lanrato.riversdk.scorerules;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.dns.DnsConfig;

import java.util.List;

/**
 * <pre>
 * 根据最后连接成功的时间打分
 * 1.当前时间向前推一天即24小时的时间点，将这个时间定义为basetime
 * 2.某个ip的打分公式如下
 * score = (最后成功时间-basetime)/oneDay*满分值
 * 3.最后成功时间不晚于basetime的ip分数记为0
 * </pre>
 */
public class LastSuccTimeScorePlugin extends ScorePlugin {

    private static final String TAG = "LastSuccTimeScorePlugin";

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
        return DnsConfig.LAST_SUCC_TIME_WEIGHT;
    }

    @Override
    public void updateScores(List<IPConnectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        long currTime = System.currentTimeMillis();
        long oneDayBeforeTime = currTime - 24 * 60 * 60 * 1000;//一天之前的时间点
        // 86,400,000 ms fits in an int, so the int product doesn't overflow before it widens to
        // long.
        long oneDay = 24 * 60 * 60 * 1000;

        for (IPConnectInfo ipInfo : list) {
            float currGrade = ipInfo.getGrade();
            float tmpGrade = getMinScore();
            long lastSuccTime = ipInfo.getLastSuccTime();


            // Example with weight 40: a success 6 hours ago lies 18 hours past the base time,
            // giving 18/24*40 = 30; a success just now gives about 40.
            if (lastSuccTime > oneDayBeforeTime) {//一天内成功过的ip才得分
                tmpGrade = ((lastSuccTime - oneDayBeforeTime) * 1f / oneDay) * getWeight();
            }
            currGrade = currGrade + tmpGrade;
            ipInfo.setGrade(currGrade);
        }
    }
}
