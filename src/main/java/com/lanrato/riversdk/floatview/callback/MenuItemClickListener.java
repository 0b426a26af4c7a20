/*
 * Callback that receives a tag string and the selected menu function object when a menu item is
 * clicked.
 */
package com.lanrato.riversdk.floatview.callback;

import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public interface MenuItemClickListener
{
    void onMenuItemClick(String tag, MenuFunctionInfo item);
}
