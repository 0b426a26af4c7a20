package com.lanrato.riversdk.common.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a given key and IV. The JVM names PKCS7 padding PKCS5Padding; both mean the same for AES.
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, byte[] key, String algorithm, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, data, key, algorithm, iv);
    }

    public static byte[] decrypt(byte[] data, byte[] key, String algorithm, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, data, key, algorithm, iv);
    }

    /** Null when the data or the key does not fit. */
    private static byte[] run(int mode, byte[] data, byte[] key, String algorithm, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm.replace("PKCS7Padding", "PKCS5Padding"));
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
