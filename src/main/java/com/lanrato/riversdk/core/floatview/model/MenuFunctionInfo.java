package com.lanrato.riversdk.core.floatview.model;

/**
 * One item of the float menu, as the server sends it (field names are the JSON keys).
 * FUNCTION_OPEN is "webview" or "browser"; HAS_RED_POINT is "1" or "0".
 */
public class MenuFunctionInfo {

    public String FUNCTION_NAME;
    public String FUNCTION_TYPE;
    public String FUNCTION_OPEN;
    public String FORWARD_LINK;
    public String FUNCTION_ICON;
    public String HAS_RED_POINT;
    public String FUNCTION_CONFIG_ID;

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }
}
