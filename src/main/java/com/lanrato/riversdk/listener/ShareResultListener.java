package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.actions.ResultCallback2;

/**
 * A share's result. Success with its data, cancel, failure or error, as every social callback of the SDK.
 */
public interface ShareResultListener<T> extends ResultCallback2<T> {
}
