/*
 * Static helpers for AES/CBC/PKCS7Padding encryption and decryption through AesCipher, with the
 * key string's bytes passed for both byte-array arguments, plus Base64 encoding and decoding
 * without line breaks.
 */
package com.lanrato.riversdk.crypto;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.AesCipher;

/**
 * 加密解密公用类
 */

public class CipherUtil {

  private static final String ALGORITHM = "AES/CBC/PKCS7Padding";

  public static byte[] encrypt(byte[] rawData, String key) {
    return AesCipher.encrypt(rawData, key.getBytes(), ALGORITHM, key.getBytes());
  }

  public static byte[] decrypt(byte[] rawData, String key) {
    return AesCipher.decrypt(rawData, key.getBytes(), ALGORITHM, key.getBytes());
  }

  public static byte[] decode(byte[] rawData) {
    return Base64.decode(rawData, Base64.NO_WRAP);
  }

  public static byte[] encode(byte[] rawData) {
    return Base64.encode(rawData, Base64.NO_WRAP);
  }
}
