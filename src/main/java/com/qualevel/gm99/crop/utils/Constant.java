/*
 * Gathers shared constants in one class: storage paths, request path pieces, full base addresses,
 * storage keys and numeric ids. Every member is static, so each value is read without an instance,
 * and all of them except SENDER_ID are final. The storage paths are built at class initialization
 * from the device's external storage directory, each extending the one before it. The path pieces
 * carry no scheme or host, and sit beside full base addresses, most of which end in a slash.
 */
package com.qualevel.gm99.crop.utils;

import android.os.Environment;

public class Constant {

    // 真机更改sd卡的根目录
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Evaluated once, when the class initializes, so a later change of the external storage
     * directory is not reflected here; for example, with external storage at /storage/emulated/0
     * this becomes /storage/emulated/0/Android/data/publisher.
     */
    public static final String ROOT_PATH = SDCARD_PATH + "/Android/data/" + "publisher";
    /**
     * The trailing slash lets a file name be appended directly, giving
     * .../Android/data/publisher/UserInfo/ followed by the name.
     */
    public static final String USER_DATA_PATH = ROOT_PATH + "/UserInfo/";

    public static final String REMEMBER_ACCOUNT = "remember_account";

    /**
     * Unlike the full addresses further down, these request paths hold no scheme or host.
     */
    public static final String FINDPWD_URL = "center/m_forgot_pwd";

    public static final String RETRIEVE_URL = "findPwd.do";

    public static final String REGISTER_URL = "register";

    public static final String LOGIN_URL = "login";

    public static final String GOODS_URL = "callback";

    public static final String SERVER_URL = "addToken.do";

    public static final String GETACTIVITY_URL = "getActivity.do";

    public static final String MODIFYACTIVITY_URL = "modifyActivity.do";

    public static final String CUSTOMER_URL = "toService.do";

    public static final String REFERRER_URL = "installInfo";

    public static final String ENTERSERVER_URL = "add_server";

    public static final String ADDTOKEN_URL = "add_token";

    public static final String THIRDPART_URL = "direct_login";

    public static final String CHECK_BIND_URL = "check_bind";

    public static final String UPGRADE_URL = "bind";

    public static final String PERFECT_INFO = "Account";

    public static final String DIRLOGIN = "login/dirLogin";
    public static final String FETCHFBGIFTLIST_URL = "fBGift/fetchFBGiftList.do";
    public static final String CREATEFBOPERATOR_URL = "fBOperator/createFBOperator.do";
    /**
     * Ends with '?', unlike its neighbours, so query parameters can follow it without adding a
     * separator.
     */
    public static final String GAINGETAWARDFINAL_URL = "fBGetAward/gainGetAwardFinal.do?";
    public static final String FETCHFBGETAWARDLIST_URL = "fBGetAward/fetchFBGetAwardList.do";
    public static final String GETGETAWARDORDERID_URL = "fBGetAward/getGetAwardOrderId.do";
    public static final String COUNTINVITENUM_URL = "fBInvite/countInviteNum.do";
    public static final String ADDFBINVITE_URL = "fBInvite/addFBInvite.do";
    public static final String CREATEFBGIFTDONATE_URL = "fBGiftDonate/createFBGiftDonate.do";

    public static final String WEB_TYPE = "webview_type";

    /*五个档位的*/
    public static final String AWARDLEVEL_ONE = "AwardlevelOne";
    public static final String AWARDLEVEL_TWO = "AwardlevelTwo";
    public static final String AWARDLEVEL_THREE = "AwardlevelThree";
    public static final String AWARDLEVEL_FOUR = "AwardlevelFour";
    public static final String AWARDLEVEL_FIVE = "AwardlevelFive";

    /** 控制浮标显示的常量 **/
    public static final int USER_CENTER_BUTTON = 12;
    /**
     * The ids are distinct but not in declaration order, since this one is 11 and the one above is
     * 12, so match them by value rather than by position.
     */
    public static final int AC_BUTTON = 11;
    public static final int FB_BUTTON = 13;
    public static final int SERVICE_CHAT_BUTTON = 14;
    public static final int SETTING_BUTTON = 15;
    public static final int CONFIRM_HIDE_SDK_BUTTON = 16;
    public static final int CLOSE_AC_BUTTON = 17;

    /** 上传广告投放参数的URL **/
    public static final String UPLOAD_AD_PARAMS = "http://mtechboss.publisher.example/index.php?c=gameParams-checkParams&a=receiveParams";


/**推送相关的常量**/

    public static final String INTENT_TYPE = "window_type";
    /**
     * Neither final nor initialized here, so it stays null until some code assigns it at runtime,
     * and any read before that sees null.
     */
    public static String SENDER_ID;
    public static final String EXTRA_MESSAGE = "message";
    /**
     * 30 * 1000 is computed in int arithmetic and then widened to long, giving 30000.
     */
    public static final long DELAY_TIME = 30 * 1000;

    /**
     * 网络接口
     **/
    public static final String AC_URL = "https://events.publisher.example/sdk";
    /**
     * Addresses ending in '/' can take the relative paths above directly, while AC_URL and
     * FLOAT_VIEW_URL have no trailing slash.
     */
    public static final String MPASSPORT_URL = "https://passport.publisher.example/";
    public static final String CUSTOM_URL = "https://msupport.publisher.example/";
    public static final String PAY_URL = "https://mstore.publisher.example/";
    /**
     * Holds the same value as LOGINRELEASE_URL and AD_URL, so moving that host means changing all
     * three.
     */
    public static final String GAME_URL = "https://mabpassportsdk.publisher.example/";
    public static final String FACEBOOK_ACTIVITY_URL = "https://mfbapps.publisher.example/";
    public static final String FLOAT_VIEW_URL = "https://eventsapi.publisher.example/sdk/execute";
    public static final String PAYRELEASE_URL = "https://mstore.publisher.example/google_play/";
    /*发布正式的地址*/
    public static final String LOGINRELEASE_URL = "https://mabpassportsdk.publisher.example/";
    /** sdk 跳转H5的地址 **/
    public static final String FACEBOOK_URL = "facebook";
    public static final String GOOGLE_URL = "google";
    public static final String AD_URL = "https://mabpassportsdk.publisher.example/";
    /**
     * 游戏公告里面的URL
     **/
    public static final String FRIEND_NAME_FILE = "friend_name.txt";
    /**
     * Same value as SHARE_URL, so both names lead to one path.
     */
    public static final String OFFICIAL_URL = "feed/default";
    /**
     * 游戏社交里面的URL
     **/
    public static final String SHARE_URL = "feed/default";
    public static final String GAME_FAQ = "Faq";

    /**
     * Unlike the relative paths, these social addresses are complete and need no base.
     */
    public static final String SEND_GIFT = "https://mfbapps.publisher.example/social/sendgift";

    public static final String RECEIVE_GIFT = "https://mfbapps.publisher.example/social/receivegift";

    public static final String INIT_STATUS = "https://mfbapps.publisher.example/social/initstatus";

    public static final String GET_FRIEND_LIST = "https://mfbapps.publisher.example/social/getfriendlist";
    /**
     * FB消息推送所用的key
     **/
    public static final String IS_FIRSTINSTALL = "first_install";
    public static final String ORIGIN_FIRSTINSTALL = "origin_first_install";

    public static final String SETTINGS_FILE = "ujoy_setting_file";

    /**
     * 账号login存储的key
     **/
    public static final String USERNAME = "USERNAME";
    /**
     * Keys are case-sensitive: USERNAME and PASSWORD are upper case while usertype is lower case,
     * so readers should use these constants rather than retyping the text.
     */
    public static final String PASSWORD = "PASSWORD";
    public static final String USERTYPE = "usertype";

    /**
     * 顾客反馈接口部分
     */
    public static final String CONTACT_URL = "Faq/contactus";

    /**
     * 第三方充值
     */
    public static final String THIRDCHARHE_URL = "";

    /**
     * 客服部分
     */
    public static final String CUSTOM_CENTER = "SupportOrder/create";

    /**
     * Like the earlier request paths, this one and ORDER_URL carry no host.
     */
    public static final String THIRDPAYMENT_URL = "isMobileOpen2";

    public static final String ORDER_URL = "submit";

}
