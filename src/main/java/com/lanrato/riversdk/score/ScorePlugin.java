package com.lanrato.riversdk.score;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * One scoring step over a list of IP connection entries. DnsStatsStore runs these in registration
 * order, not by getPriority, and skips disabled ones.
 */
public interface ScorePlugin {

    /**
     * 是否启用
     *
     * @return boolean
     */
    boolean isEnabled();

    /**
     * 执行插件
     *
     * @param infos List<IPConnectInfo>
     */
    void execute(List<IPConnectInfo> infos);

    /**
     * Plugin 执行优先级
     *
     * @return int
     */
    int getPriority();

    /**
     * Plugin name
     *
     * @return String
     */
    String getName();
}
