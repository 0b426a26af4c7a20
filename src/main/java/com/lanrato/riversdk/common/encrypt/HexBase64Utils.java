package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Server values sent as the hex of a Base64 text.
 */
public class HexBase64Utils {

    public static String hexBase64ToString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(Base64Decoder.decode(new String(bytes, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
