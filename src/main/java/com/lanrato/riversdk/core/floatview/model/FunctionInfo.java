package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * The float menu as the server sends it (field names are the JSON keys): sdk_state "0" hides it,
 * sdk_icon is the logo's URL, sdk_url the float web page, function_lists the items.
 */
public class FunctionInfo {

    public String sdk_state;
    public String sdk_icon;
    public String sdk_url;
    public List<MenuFunctionInfo> function_lists;

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }
}
