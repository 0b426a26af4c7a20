/*
 * Names the keys under which the SDK stores local data: purchase state, login and account fields,
 * role data, deep links, popup and permission-dialog bookkeeping, upload progress and device
 * identifiers. Interface fields are implicitly public static final. Most values begin with PREF_,
 * but PRE_STORE_PURCHASE_DATA and LAST_TIME_REPORT_DEVICE_INFORMATION do not, so any search by
 * prefix misses them. Stored entries are found only by the exact value, spelling included, so
 * editing a value leaves data already saved under the old string unreachable.
 */
package com.lanrato.riversdk.core.model;

/**
 * <p>
 * Description: SDK本地保存数据使用的Key,注意Key值唯一
 */

public interface PreferenceKeys {

    /**
     * Purchase keys. The value for THIRD_PAYMENT_STATUS is spelled PREF_THRIDPAYMENT_STATUS, and
     * reads must use that exact string.
     */
    String PRODUCT_ID = "PREF_PRODUCTID";
    String ORDER_ID = "PREF_ORDERID";
    String REMARK = "PREF_REMARK";
    String PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    String THIRD_PAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    String UPGRADE_BILL = "PREF_UPGRADE_BILL";
    String FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    /**
     * 是否领取预注册奖励的状态
     */
    String IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    /**
     * 是否来自预注册
     */
    String IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";

    /**
     * 预注册时的商品购买数据
     */
    String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
    /**
     * 设备实际locale
     */
    String APP_LOCALE = "PREF_APP_LOCALE";
    /**
     * 游戏语言
     */
    String APP_LANGUAGE = "PREF_APPLANGUAGE";
    /**
     * Keys for the first-logon flag and the deep-link flag and URL. THIRD_PLATFORM's value is
     * spelled PREF_THRID_PLATFORM.
     */
    String FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    String DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    String DEEPLINK_URL = "PREF_DEEPLINK_URL";
    String THIRD_PLATFORM = "PREF_THRID_PLATFORM";
    /**
     * 玩家登录状态
     */
    String LOG_STATUS = "PREF_LOG_STATUS";
    /**
     * FirebaseToken
     */
    String FCM_TOKEN = "PREF_FCM_TOKEN";
    /**
     * The time and count of permission-dialog showings are two separate entries and are read
     * independently.
     */
    String LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    String LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    String NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    String CONDITION_EVENT = "PREF_CONDITION_EVENT";
    String RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    String RESOURCE_LIST = "PREF_RESOURCE_LIST";
    String HTML_LIST = "PREF_HTML_LIST";
    String SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    /**
     * USER_ID and FIRST_USER_ID are separate entries, so the current user can change while the
     * first one stays stored.
     */
    String USER_ID = "PREF_USERID";
    String FIRST_USER_ID = "PREF_FIRST_USERID";
    /**
     * 评论的版本号
     */
    String REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    /**
     * 评论接口返回的数据
     */
    String REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
    String UPLOAD_ID = "PREF_UPLOAD_ID";
    String UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    String UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
    String FIRST_LOGIN_ACCOUNT = "PREF_FIRST_LOGINACCOUNT";
    String LOGIN_ACCOUNT = "PREF_LOGINACCOUNT";
    String USER_NAME = "PREF_USERNAME";
    /**
     * 密码
     */
    String PWD = "PREF_PWD";
    String FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
    String IS_BIND = "PREF_ISBIND";
    /**
     * 最后一次弹窗时间
     */
    String LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    /**
     * Its value PREF_CUR_USERTYPE differs from USER_TYPE's PREF_USERTYPE, so these are two
     * distinct stored entries.
     */
    String CUR_USER_TYPE = "PREF_CUR_USERTYPE";
    String HIDE_DAYS = "PREF_HIDE_DAYS";
    /**
     * 用户类型
     */
    String USER_TYPE = "PREF_USERTYPE";
    /**
     * 每天弹窗次数
     */
    String WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    /**
     * 被绑定用户的账号信息
     */
    String BINDING_USER = "PREF_BINDINGUSER";
    /**
     * 自定义弹窗规则
     */
    String CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";
    /**
     * 判断当前是否自动登录状态
     */
    String AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    /**
     * 最后一次设备信息上报时间
     */
    String LAST_TIME_REPORT_DEVICE_INFORMATION = "LAST_TIME_REPORT_DEVICE_INFORMATION";
    /**
     * Its value differs from LOG_STATUS's PREF_LOG_STATUS, so the two keys never share an entry.
     */
    String LOGON_STATUS = "PREF_LOGON_STATUS";
    String API_HOSTS = "PREF_API_HOSTS";
    String ACCOUNTS = "PREF_ACCOUNTS";
    String BRAND_HOST = "PREF_BRAND_HOST";
    /**
     * 登录信息LoginToken
     */
    String LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    /**
     * DMM平台相关
     */
    String DMM_GAMESID = "PREF_DMM_GAMESID";
    /**
     * 登录信息gameToken
     */
    String GAME_TOKEN = "PREF_GAME_TOKEN";
    /**
     * Together with DMM_GAMESID above, this keeps the id and its signature as two entries.
     */
    String DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    String AUTH_LOGIN = "PREF_AUTH_LOGIN";
    String CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";
    /**
     * 是否使用新的自动登录协议
     */
    String AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";
    /**
     * 登录信息时间戳
     */
    String LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    /**
     * 角色相关信息
     */
    String SERVER_CODE = "PREF_SERVER_CODE";
    /**
     * Role id, name and level, stored next to SERVER_CODE above.
     */
    String ROLE_ID = "PREF_ROLE_ID";
    String ROLE_NAME = "PREF_ROLE_NAME";
    String ROLE_LEVEL = "PREF_ROLE_LEVEL";
    /**
     * 广告ID相关信息
     */
    String GPID = "PREF_GPID";
    /**
     * 自定义UserID
     */
    String CUSTOM_USERID = "PREF_CUSTOM_USERID";
    /**
     * Installed-apps data and the game-side order id, both kept as strings.
     */
    String APPS = "PREF_APPS";
    String CP_ORDERID = "PREF_CP_ORDERID";
}
