/*
 * Callback pair that is notified once when the menu is shown and once when it is hidden.
 */
package com.lanrato.riversdk.floatview.callback;

public interface MenuStateListener
{

    void onMenushow();
    void onMenuHide();

}
