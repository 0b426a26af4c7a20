package com.lanrato.riversdk.parser;

import okhttp3.Response;

/**
 * Turns an HTTP response into a result, and keeps the response's status code.
 */
public interface ResponseParser<T> {
    T parse(Response response) throws Exception;

    int getCode();
}
