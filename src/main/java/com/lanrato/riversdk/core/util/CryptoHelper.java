package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.encrypt.AesCipher;
import com.lanrato.riversdk.common.encrypt.Base64Decoder;

import java.nio.charset.StandardCharsets;

/**
 * Keeps saved passwords and login caches unreadable on the device: AES, then Base64.
 */
public class CryptoHelper {

    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "RiverSDKLocalKey".getBytes(StandardCharsets.UTF_8);

    private static final CryptoHelper INSTANCE = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    /** "" for null or empty text. */
    public String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Base64Decoder.encode(AesCipher.encrypt(text.getBytes(StandardCharsets.UTF_8), KEY, ALGORITHM, KEY));
    }

    /** The text that encrypt was given; "" when the data is not its output. */
    public String decrypt(String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        try {
            byte[] plain = AesCipher.decrypt(Base64Decoder.decode(data), KEY, ALGORITHM, KEY);
            return plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
