/*
 * Holds only constant key strings for function settings; nothing in this class reads or uses them.
 */
package com.lanrato.riversdk.config;

public class FunctionConfig {

    public static final String KEY_FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String KEY_FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String KEY_FORWARD_LINK = "FORWARD_LINK";
    public static final String KEY_JUMP_URL = "JUMP_URL";

    public static final String KEY_CLICK_ACTION="click_action";
}
