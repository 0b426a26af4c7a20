package com.lanrato.riversdk.core.callback;

/**
 * Result of an SDK operation: success with its data, an error reported by the other side, or a
 * failure on the way there.
 */
public interface ResultCallback2<T> {
    void onSuccess(int code, T data);

    void onError(int code, String msg);

    void onFailure(int code, String msg);
}
