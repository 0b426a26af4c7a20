/*
 * Turns a cache entry's directory and file name into an open stream of that file, or null; the
 * caller owns the stream and must close it.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens a cached resource's file.
 */
public class CacheFileUtils {

    /**
     * Null when the entry has no file yet.
     */
    public static InputStream openStream(CacheEntry entry) {
        if (entry == null || entry.getFilePath() == null || entry.getFileName() == null) {
            return null;
        }
        File file = new File(entry.getFilePath(), entry.getFileName());
        try {
            // Also null when the path is a directory or missing, or the file cannot be opened.
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
