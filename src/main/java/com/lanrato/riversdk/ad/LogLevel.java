package com.lanrato.riversdk.ad;

/**
 * Log levels of the ad platforms' own logs.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
