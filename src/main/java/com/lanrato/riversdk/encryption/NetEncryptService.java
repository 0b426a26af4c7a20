/*
 * Contract for rewriting a request's parameter map, given the request's URL parts and method.
 */
package com.lanrato.riversdk.encryption;

import java.util.Map;

public interface NetEncryptService {
    Map<String, String> encrypt(String url, String host, String path, String method, Map<String, String> params);
}
