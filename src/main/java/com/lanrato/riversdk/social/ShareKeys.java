/*
 * Groups the string keys used for social capabilities, parameters, sharing and rewards. The type
 * has no behaviour, only constants. Every value is a compile-time string that javac inlines into
 * callers, so changing one needs callers rebuilt.
 */
package com.lanrato.riversdk.social;

/**
 * 社交分享相关的键名
 */
public final class ShareKeys {

    /* can send or can receive*/
    public static final String CAN_SEND = "can_send";
    /**
     * These capability keys, like the PARAM_ keys below, use lowercase values, while the later
     * groups use uppercase.
     */
    public static final String CAN_RECEIVE = "can_receive";
    public static final String EXIST_FUNCTION = "exist_function";

    public static final String DATA = "data";
    /* params */
    public static final String PARAM_ID = "id";
    /**
     * Java string comparison is case-sensitive, so "name" here and NAME below are distinct keys
     * even though they read alike.
     */
    public static final String PARAM_NAME = "name";
    public static final String PARAM_URL = "url";
    public static final String PARAM_PICTURE = "picture";
    public static final String PARAM_STATE = "state";

    /*share*/
    public static final String FANS_PAGE = "FANS_PAGE";
    public static final String INVITE_TITLE = "INVITE_TITLE";
    public static final String INVITE_MESSAGE = "INVITE_MESSAGE";
    public static final String NOTICE_TITLE = "NOTICE_TITLE";
    public static final String NOTICE_MESSAGE = "NOTICE_MESSAGE";
    public static final String ACCEPT_TOTAL = "ACCEPT_TOTAL";
    public static final String FACEBOOK_SHARE_STATUS = "FACEBOOK_SHARE_STATUS";
    public static final String LINE_SHARE_STATUS = "LINE_SHARE_STATUS";

    /**
     * These platform names differ from LINE_SHARE_STATUS and FACEBOOK_SHARE_STATUS above; each
     * value is simply its own constant name.
     */
    public static final String LINE = "LINE";
    public static final String FACEBOOK = "FACEBOOK";
    public static final String TITLE = "TITLE";
    public static final String LINK = "LINK";
    public static final String THUMB = "THUMB";
    public static final String DESCRIPTION = "DESCRIPTION";

    /* share keys*/
    public static final String TOKEN = "TOKEN";
    /**
     * ID and NAME differ from PARAM_ID and PARAM_NAME only by case.
     */
    public static final String ID = "ID";
    public static final String NAME = "NAME";

    /* reward keys*/
    public static final String TARGET = "TARGET";
    public static final String REWARD_STATE = "REWARD_STATE";
    public static final String REWARD_STATE_DISPLAY = "REWARD_STATE_DISPLAY";
    public static final String DATE = "DATE";
    public static final String REWARD_TYPE_DISPLAY = "REWARD_TYPE_DISPLAY";
    public static final String STATE_DISPLAY = "STATE_DISPLAY";
    public static final String REWARD_TYPE = "REWARD_TYPE";

    /**
     * SENDER and COLOR sit outside the commented groups above them.
     */
    public static final String SENDER = "SENDER";
    public static final String COLOR = "COLOR";


}
