package com.lanrato.riversdk.common.encrypt;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signs.
 */
public class SignUtils {

    public static String sign(String text) {
        return EncryptUtils.encrypt(text);
    }

    /** The text to sign: the entity's values in the order of their keys, then the secret. */
    public static String buildSign(Map<String, String> entity, String secretKey) {
        StringBuilder sb = new StringBuilder();
        for (String value : new TreeMap<>(entity).values()) {
            if (value != null) {
                sb.append(value);
            }
        }
        return sb.append(secretKey).toString();
    }
}
