/*
 * Answers two separate questions about an extension given without its dot, such as "png": is it in
 * the cacheable set, and is it in the excluded set.
 */
package com.lanrato.riversdk.webcache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Which file extensions the web cache keeps (static resources) and which it never touches.
 */
public class CacheExtensionConfig {

    private final Set<String> cacheable = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "eot", "json", "mp3", "mp4", "ogg", "wav"));
    private final Set<String> excluded = new HashSet<>(Arrays.asList("php", "jsp", "asp", "aspx", "do", "action"));

    public boolean isCacheable(String extension) {
        // Case is ignored, so "PNG" counts as cacheable; null never does.
        return extension != null && cacheable.contains(extension.toLowerCase());
    }

    public boolean isExcluded(String extension) {
        // Unlike isCacheable, this counts a missing or empty extension as excluded, so "" is
        // excluded but not cacheable.
        return extension == null || extension.isEmpty() || excluded.contains(extension.toLowerCase());
    }
}
