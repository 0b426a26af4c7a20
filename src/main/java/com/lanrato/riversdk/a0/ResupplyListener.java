/*
 * Callbacks for a resupply outcome: a typed success result, a failure message, or cancellation.
 */
package com.lanrato.riversdk.a0;

public interface ResupplyListener<T> {

    public void onResupplySuccess(T obj);

    public void onResupplyFailure(String error);

    public void onResupplyCancel();
}
