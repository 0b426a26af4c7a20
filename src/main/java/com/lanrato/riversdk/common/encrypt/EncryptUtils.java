/*
 * Hashes texts as UTF-8 and files as their raw bytes with MD5, and returns the digest as lowercase
 * hex. The text aliases all call encrypt, and encryptFile calls getFileHash, so every method gives
 * the same 32-character form.
 */
package com.lanrato.riversdk.common.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request sign and content hashes: lower-case hex MD5.
 */
public class EncryptUtils {

    /**
     * Makes a new instance per call, since a MessageDigest keeps state and must not be shared
     * between threads.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign extension. Byte 0xAB, read as -85, gives nibbles 10 and 11
            // and is written "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** MD5 of the text; "" for null. */
    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        return hex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hash(String text) {
        return encrypt(text);
    }

    public static String sign(String text) {
        return encrypt(text);
    }

    public static String generateSign(String text) {
        return encrypt(text);
    }

    public static String digest(String text) {
        return encrypt(text);
    }

    /** MD5 of the file's bytes, or "" when it cannot be read. */
    public static String getFileHash(File file) {
        MessageDigest md = md5();
        try (InputStream in = new FileInputStream(file)) {
            // Reading in 8 KB chunks keeps a large file out of memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return hex(md.digest());
        } catch (IOException e) {
            // A missing file also ends here, because FileNotFoundException is an IOException.
            return "";
        }
    }

    public static String encryptFile(File file) {
        return getFileHash(file);
    }
}
