/*
 * Contract for turning a response body into plaintext, given the request's URL parts and method.
 */
package com.lanrato.riversdk.encryption;

public interface NetDecryptService {
    String decrypt(String url, String host, String path, String method, String body);
}
