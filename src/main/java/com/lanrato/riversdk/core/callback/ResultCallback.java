package com.lanrato.riversdk.core.callback;

/**
 * The error side of a network result, shared by every request callback.
 */
public interface ResultCallback<T> {
    void callbackError(String errorMsg);
}
