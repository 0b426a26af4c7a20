/*
 * Holds fixed build settings for the SDK as public static final String constants: game and product
 * codes, purchase and user modes, language and channel parameters, and keys and IDs for
 * third-party services. Because each constant has a literal initializer, Java inlines its value
 * into every class that reads it. Changing a value here therefore requires recompiling those
 * readers, not just this class.
 */
package com.lanrato.riversdk.core.config;

public class SDKConfig {
    /**
     * gameCode
     */
    public static final String GAMECODE = "ring";

    /**
     * ptcode
     */
    public static final String PTCODE = "gm99";

    /**
     * productid
     */
    public static final String PRODUCTID = "17";

    public static final String PURCHASE_MODE = "1";

    /**
     * 用户模式
     */
    public static final String USER_MODE = "";

    //语言
    public static final String LANGUAGE = "0";

    //渠道参数
    public static final String LOCATION = "";

    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";

    public static final String SECRETKEY = "YOUR_SECRET_KEY";

    /**
     * google 后台key
     */
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * facebook APP_ID
     */
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * GA identifier
     */
    public static final String GA_USER_ID = "";

    /**
     * AppFlyer CONFIG
     */
    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_KEY";

    /**
     * Adjust CONFIG
     */
    public static final String ADJUST_APP_TOKEN = "";

    /**
     * CHARTBOOST CONFIG
     */
    public static final String CHARTBOOST_APP_ID = "";
    public static final String CHARTBOOST_APP_SIGNATURE = "";

    /**
     * ADWORDS CONFIG
     */
    public static final String ADWORDS_APP_ID = "";
    public static final String ADWORDS_APP_INSTALL_LABEL = "";
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";
    public static final String ADWORDS_PURCHASE_LABEL = "";

    /**
     * INMOBI_APP_ID
     */
    public static final String INMOBI_APP_ID = "";
}
