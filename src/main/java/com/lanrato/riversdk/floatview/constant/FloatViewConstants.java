/*
 * Shared string keys for the float view. It holds state flags, action names for showing, opening
 * and hiding the window, and item ids with their matching Chinese display labels. It also names
 * the page types webview and browser, and the storage name and keys used to keep the view's last x
 * and y position. ITEM_* ids and LABEL_* texts are separate constants, so any pairing between an
 * id and its label is made by the code that uses them.
 */
package com.lanrato.riversdk.floatview.constant;

public class FloatViewConstants {

    /**
     * 动作、功能icon标签常量
     */
    public static final String STATE_ON = "1";
	/**
	 * Has the same value "1" as STATE_ON, so comparing a value against one of them cannot tell the
	 * two apart.
	 */
	public static final String STATE_SHOW = "1";


    /**
     * ACTION相关常量
     */
    public static final String ACTION_SHOW_WINDOW = "show_window";
    /**
     * These action strings are distinct values, so they can safely be used as switch cases or map
     * keys.
     */
    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";


    /**
     * 浮层功能项label常量
     */
    public static final String ITEM_SUPPORT = "support";
    /**
     * Item ids are lowercase snake_case strings, kept separate from the LABEL_* display texts
     * below.
     */
    public static final String ITEM_SERIAL_EXCHANGE = "serial_exchange";
    public static final String ITEM_USER_CENTER = "user_center";
    public static final String ITEM_USER_POLICY = "user_policy";
    public static final String ITEM_BIND_AWARD = "bind_award";
    public static final String ITEM_CUSTOM = "custom";

    /**
     * 浮层功能项label字面定义常量
     */
    public static final String LABEL_SHOW_FLOAT_VIEW = "显示浮层";
    /**
     * Display texts are fixed Chinese strings rather than localized resources.
     */
    public static final String LABEL_OPEN_FLOAT_VIEW = "打开浮层";
    public static final String LABEL_HIDE_ICON = "隐藏图标";
    public static final String LABEL_CUSTOMER_SERVICE = "游戏客服";
    public static final String LABEL_SERIAL_EXCHANGE = "序号兑换";
    public static final String LABEL_USER_CENTER = "用户中心";
    public static final String LABEL_USER_POLICY = "用户协议";
    public static final String LABEL_BIND_AWARD = "绑定发奖";
    public static final String LABEL_CUSTOM = "自定义";
    
    
    /**
     * 浮层功能项页面类型常量
     */
    public static final String TYPE_WEBVIEW = "webview";
    /**
     * A page type is either an in-app webview or an external browser.
     */
    public static final String TYPE_BROWSER = "browser";
    
    /**
     * SP 常用存储常量
     */
    public static final String SP_STORAGE_NAME = "RIVERSDK_FLOATVIEW_SP_STORAGE";
    /**
     * These keys live inside the storage named by SP_STORAGE_NAME and hold the last saved x and y
     * of the view.
     */
    public static final String KEY_LAST_X_POSITION = "LAST_X_POSITION";
    public static final String KEY_LAST_Y_POSITION = "LAST_Y_POSITION";

}
