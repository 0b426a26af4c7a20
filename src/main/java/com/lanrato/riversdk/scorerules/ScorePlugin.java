package com.lanrato.riversdk.scorerules;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * 打分项基类
 */
abstract class ScorePlugin implements com.lanrato.riversdk.score.ScorePlugin {

    /*
     * 获取最小分数
     *
     * @return 0
     */
    public float getMinScore() {
        return 0;
    }

    /**
     * A plugin's full score equals its weight, so the weights set each rule's share of the total
     * grade.
     */
    public float getFullScore() {
        return getWeight();
    }

    /** The most that this rule adds to an IP's grade. */
    public abstract int getWeight();

    /** Adds this rule's share to the grade of each IP. */
    public abstract void updateScores(List<IPConnectInfo> list);

    @Override
    public void execute(List<IPConnectInfo> infos) {
        updateScores(infos);
    }

    /** The rules run in the order that DnsStatsStore lists them. */
    @Override
    public int getPriority() {
        return 0;
    }
}
