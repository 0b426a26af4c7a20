/*
 * Stand-in for Adjust's OnAttributionChangedListener.
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
