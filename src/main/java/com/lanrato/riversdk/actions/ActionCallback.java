package com.lanrato.riversdk.actions;

/**
 * The result of a social action (login, friends, upload). Success with its data, cancel, failure or error, as every social callback of the SDK.
 */
public interface ActionCallback<T> extends ResultCallback2<T> {
}
