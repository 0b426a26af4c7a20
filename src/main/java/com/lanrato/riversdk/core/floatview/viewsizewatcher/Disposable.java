/*
 * Contract for objects that release a registration or resource when told to.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

public interface Disposable {
    public void dispose();
}
