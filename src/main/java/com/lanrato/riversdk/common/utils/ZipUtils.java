/*
 * Writes a file, or a whole folder tree depth-first, into one zip archive. zip checks that the
 * source exists and opens the output, then add recurses, so each entry path starts with the
 * source's own name. For a folder "logs" holding "a.txt", the entries are "logs/" and then
 * "logs/a.txt".
 */
package com.lanrato.riversdk.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or a folder with its content.
 */
public class ZipUtils {

    /** Returns false when the source does not exist. */
    public static boolean zip(String srcPath, String destPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        // FileOutputStream replaces any existing file at destPath, and closing the zip stream at
        // the end of the try block finishes the archive.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destPath))) {
            add(out, src, src.getName());
        }
        return true;
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // A folder gets its own entry ending in "/" so that an empty folder still appears in
            // the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles gives null when the folder cannot be read; then only the folder entry is
            // written.
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        out.closeEntry();
    }
}
