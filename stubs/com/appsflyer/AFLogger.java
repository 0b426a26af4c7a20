/*
 * Stand-in for AppsFlyer's AFLogger (the AppsFlyer SDK is an AAR outside Maven Central's plain
 * jars): its log levels.
 */
package com.appsflyer;

public class AFLogger {
    public enum LogLevel {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE
    }
}
