package com.lanrato.riversdk.scorerules;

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
}
