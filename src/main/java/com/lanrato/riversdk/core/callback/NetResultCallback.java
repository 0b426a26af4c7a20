package com.lanrato.riversdk.core.callback;

/**
 * A request callback written as an anonymous class.
 */
public abstract class NetResultCallback<T> implements ResultCallback4<T> {
}
