package com.lanrato.riversdk.common.encrypt;

/**
 * Data that is not valid Base64.
 */
public class Base64DecoderException extends Exception {
}
