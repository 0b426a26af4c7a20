package com.lanrato.riversdk.actions;

/**
 * A share's result. Success with its data, cancel, failure or error, as every social callback of the SDK.
 */
public interface ShareResultListener<T> extends ResultCallback2<T> {
}
