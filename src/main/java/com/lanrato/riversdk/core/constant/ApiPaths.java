package com.lanrato.riversdk.core.constant;

/**
 * Marks the class that builds the SDK's API URLs.
 */
public interface ApiPaths {
}
