/*
 * Holds fixed string settings for the SDK: region, game and operator codes, login and payment
 * keys, and the identifiers for Google, Facebook, Adwords, AppsFlyer, InMobi and Chartboost
 * services.
 */
package com.qualevel.gamesdk.crop;

/**
 * Every field is public static final String with a literal value, so each is a compile-time
 * constant that Java inlines into code using it; changing a value means recompiling those callers
 * too.
 */
public class SDKConfig {
    public static final String LOCATION = "tw";                     //国家
    /**
     * Stored as the text "17" rather than an int, so any numeric use needs parsing first.
     */
    public static final String PRODUCTID = "17";                    //游戏id

    public static final String PTCODE = "gm99";                     //运营code
    public static final String GAMECODE = "ring";                   //游戏code

    public static final String PASSPORTKEY = "YOUR_PASSPORT_KEY";         //登陆key
    public static final String SECRETKEY = "YOUR_SECRET_KEY";            //支付key

    //谷歌统计的key
    public static final String GA_USER_ID = "YOUR_GA_USER_ID";

    //谷歌登陆
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    //Facebook APP ID
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    //Adwords购买按钮传入的label
    public static final String ADWORDS_PURCHASE_LABEL = "YOUR_ADWORDS_PURCHASE_LABEL";

    //Adwords安装游戏传入的value
    public static final String ADWORDS_APP_INSTALL_VALUE = "0.00";

    //Adwords安装游戏传入的label
    public static final String ADWORDS_APP_INSTALL_LABEL = "YOUR_ADWORDS_APP_INSTALL_LABEL";

    //Adwords广告联盟默认的app id
    public static final String ADWORDS_APP_ID = "YOUR_ADWORDS_APP_ID";

    //AF_KEY
    public static final String APPFLYER_KEY = "YOUR_APPSFLYER_KEY";

    //InmobiKey
    public static final String INMOBI_APP_ID = "YOUR_INMOBI_APP_ID";

    //Chartboost key
    public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
    /**
     * Chartboost setup takes an app id together with this signature, so the two values belong to
     * the same Chartboost app.
     */
    public static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";

}
