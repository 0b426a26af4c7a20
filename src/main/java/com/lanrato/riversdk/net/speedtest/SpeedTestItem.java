/*
 * Base class for one speed probe, adding an activation switch and a display name to measure.
 */
package com.lanrato.riversdk.net.speedtest;

/**
 * <p>测速任务接口</p>
 */
public abstract class SpeedTestItem implements SpeedTester
{
    /**
     * 返回是否激活,如果激活就返回true,没有激活就返回false。
     */
    public abstract boolean isActivate();

    public abstract String getName();
}
