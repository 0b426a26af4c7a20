/*
 * Deletes, creates, reads, writes, copies and measures files and folders, and turns a Uri into a
 * file path. Folder work is recursive: deleteFile, copyFile and getSize call themselves on each
 * child. Reads and copies go through readAll, which holds a whole file in memory, and text is read
 * and written as UTF-8. getPathFromUri and getFilePath both hand off to getPath.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files and folders, and the path of a content or file Uri.
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a folder that is not empty;
                    // their results are not kept, so a child that cannot be deleted shows up only
                    // as false from the final delete.
                    deleteFile(child.getAbsolutePath());
                }
            }
        }
        return file.delete();
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    /** A folder of that name in the app's files, made when missing. */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        createDirs(dir.getAbsolutePath());
        return dir;
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(File file) {
        // A missing or unreadable file throws IOException, FileNotFoundException included, and
        // gives null.
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        // Parent folders are made first so FileOutputStream can open the file; an existing file is
        // truncated and overwritten.
        if (file.getParentFile() != null) {
            createDirs(file.getParentFile().getAbsolutePath());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a file, or a folder with its content. */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            boolean ok = createDirs(destPath);
            if (children != null) {
                for (File child : children) {
                    // ok stays false after any failure, but the loop goes on, so the other
                    // children are still copied.
                    ok &= copyFile(child.getAbsolutePath(), new File(dest, child.getName()).getAbsolutePath());
                }
            }
            return ok;
        }
        // No parent folders are made here, so a destination inside a missing folder fails to open
        // and gives false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            out.write(readAll(in));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Bytes of a file, or of all files in a folder. */
    public static long getSize(File file) {
        // Null and missing files count as 0 bytes, so a folder's total is the sum of its files at
        // any depth.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    /** The file path of a file Uri, or of a content Uri that the media store knows. */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Any other Uri is queried for the media store DATA column; a failing query or a null or
        // empty cursor falls through to uri.getPath(), which is then only the path part of the
        // Uri.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception ignored) {
        }
        return uri.getPath();
    }

    public static String getPathFromUri(Activity activity, Uri uri) {
        return getPath(activity, uri);
    }

    public static String getFilePath(Activity activity, Uri uri) {
        return getPath(activity, uri);
    }

    /** The authority of the app's FileProvider, as the manifest declares it. */
    public static String getFileProviderAuthority(Activity activity) {
        // For a package p this gives "p.fileprovider"; a provider declared with another authority
        // will not match it.
        return activity.getPackageName() + ".fileprovider";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads in 8 KB chunks until read returns -1 at the end of the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
