package com.lanrato.riversdk.core.callback;

/**
 * Result of a request: the parsed body, or the error text.
 */
public interface ResultCallback4<T> extends ResultCallback<T> {
    void callbackSuccess(T result);
}
