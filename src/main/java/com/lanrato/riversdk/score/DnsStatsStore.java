/*
 * Scores a list of IP connection records. Each grade is first reset to 0, then every enabled
 * plugin from a fixed static list adjusts the grades in insertion order. The list is then sorted
 * in place from highest to lowest grade. getPriority is never consulted, so the add order below is
 * the run order.
 */
package com.lanrato.riversdk.score;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;
import com.lanrato.riversdk.scorerules.ErrorCountScorePlugin;
import com.lanrato.riversdk.scorerules.LastFailedTimePlugin;
import com.lanrato.riversdk.scorerules.LastSuccTimeScorePlugin;
import com.lanrato.riversdk.scorerules.ScoreRuleA;
import com.lanrato.riversdk.scorerules.ScoreRuleB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DnsStatsStore implements ScorePlugin {

    private static final String TAG = "ScorePluginManager";
    private static final List<ScorePlugin> PLUGINS = new ArrayList<>();

    static {
        // The order of these adds is the order in which the plugins run.
        PLUGINS.add(new ScoreRuleA());
        PLUGINS.add(new ScoreRuleB());
        PLUGINS.add(new ErrorCountScorePlugin());
        PLUGINS.add(new LastSuccTimeScorePlugin());
        PLUGINS.add(new LastFailedTimePlugin());
    }

    @Override
    public void execute(List<IPConnectInfo> infos) {

        LogHelper.d(TAG, "execute infos=" + infos);
        if (infos == null || infos.size() == 0) {
            return;
        }

        //重置-每次计算前避免积累
        for (IPConnectInfo info : infos) {
            info.setGrade(0F);
        }

        //逐个通过插件运算
        for (ScorePlugin plugin : PLUGINS) {
            // Disabled plugins are skipped, and their share of the grade stays 0.
            if (plugin.isEnabled()) {
                plugin.execute(infos);
            }
        }

        //最后排序
        Collections.sort(infos, new Comparator<IPConnectInfo>() {
            @Override
            public int compare(IPConnectInfo o1, IPConnectInfo o2) {
                // A null entry compares equal to anything, so it doesn't move relative to its
                // neighbours.
                if (o1 == null || o2 == null) {
                    return 0;
                }
                // o2 comes before o1, so the order is descending: a grade of 3.5 sorts ahead of
                // 1.2.
                return Float.compare(o2.getGrade(), o1.getGrade());
            }
        });
        LogHelper.i(TAG, "after caluate score:" + StringUtils.objectToString((Object) infos));

    }

    @Override
    public boolean isEnabled() {
        // Reports itself disabled, while execute still runs whenever it is called directly.
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
