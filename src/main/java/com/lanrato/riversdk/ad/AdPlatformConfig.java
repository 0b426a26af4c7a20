/*
 * Mutable settings handed to an AdPlatform's init: a dev key fixed at construction, plus
 * enablement, start delay, log level, an optional attribution listener and free-form extra string
 * settings.
 */
package com.lanrato.riversdk.ad;

import java.util.HashMap;
import java.util.Map;

public class AdPlatformConfig {

    private boolean enabled = true;

    private final String devKey;

    /**
     * Read by AdjustPlatform as its start delay; stays 0 unless set.
     */
    private double delayStart;

    /**
     * Returned by reference from getExtraConfig, so callers see and can change the live map.
     */
    private final Map<String, String> extraConfig = new HashMap<String, String>();

    /**
     * Platforms map this level onto their own SDK levels at init.
     */
    private LogLevel logLevel = LogLevel.DEBUG;

    private AdAttributionListener conversionListener;

    public AdPlatformConfig(String devKey) {
        this.devKey = devKey;
    }

    /**
     * A null map is ignored; keys already present are overwritten by the new values.
     */
    public void addExtraConfig(Map<String, String> conf) {
        if (conf == null) {
            return;
        }
        extraConfig.putAll(conf);
    }

    public double getDelayStart() {
        return delayStart;
    }

    public String getDevKey() {
        return devKey;
    }

    public Map<String, String> getExtraConfig() {
        return extraConfig;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdAttributionListener getConversionListener() {
        return conversionListener;
    }

    public void setConversionListener(AdAttributionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDelayStart(double delayInitTime) {
        this.delayStart = delayInitTime;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }
}
