/*
 * Stand-in for Adjust's log levels (the Adjust SDK is an AAR outside Maven Central's plain jars).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
