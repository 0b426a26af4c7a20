/*
 * String keys used when building or reading request parameters, URL query strings and bundles.
 * Where a concept has camel-case and snake-case constants, the two are different strings, so a map
 * can hold both at once. WebViewUtil's build methods read the URL key and remove it from the map
 * or bundle before appending the remaining entries as query parameters.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * 网络参数键名，包含驼峰和Snake两种命名方式
 * ACTION 已标记弃用
 */
public final class ParamKeys {
  @Deprecated
  public static final String ACTION = "action";

  public static final String PAY_AGAIN = "payAgain";
  /**
   * Spelled all in lower case; keys are case-sensitive, so it never matches TIME_STAMP
   * ("timeStamp") or LOGIN_TIMESTAMP.
   */
  public static final String M_TIMESTAMP = "mtimestamp";
  public static final String M_TOKEN = "mtoken";

  /**
   * Snake-case key, like IS_SDK below.
   */
  public static final String IS_LOGIN = "is_login";
  public static final String IS_SDK = "is_sdk";

  /**
   * Read and removed by WebViewUtil.buildUrl, buildUrlFromMap and buildUrlFromBundle, so its value
   * becomes the base URL and never appears as a query parameter.
   */
  public static final String URL = "url";
  public static final String WEB_VIEW_TOKEN = "webViewToken";
  public static final String GAME_ID = "gameId";
  /**
   * Distinct string from GAME_ID; a lookup with one constant does not find a value stored under
   * the other.
   */
  public static final String GAME_ID_SNAKE = "game_id";

  public static final String SIGN = "sign";
  public static final String LOGIN_SIGN = "loginSign";

  public static final String LOGIN_ACCOUNT = "loginAccount";
  public static final String LOGIN_UID = "loginUID";
  public static final String LOGIN_NAME = "loginName";
  public static final String LOGIN_TIMESTAMP = "loginTimestamp";
  public static final String LOGIN_TOKEN = "loginToken";
  public static final String SDK_TOKEN = "sdkToken";
  public static final String UID = "uid";
  public static final String USER_ID = "userId";
  public static final String USER_NAME = "userName";

  public static final String TOKEN = "token";
  public static final String TIME_STAMP = "timeStamp";
  public static final String ZONE = "zone";
  public static final String PLAT = "plat";
  public static final String CID = "cid";
  public static final String GPID = "gpid";
  public static final String SID = "sid";
  public static final String FBID = "fbid";
  public static final String SCID = "scid";

  public static final String PLATFORM_ID = "platformId";
  public static final String GAME_CODE = "gameCode";
  public static final String ORIGIN_USER_TYPE = "originUserType";
  public static final String REVIEW_STATE = "reviewState";
  public static final String APP_LANGUAGE = "appLanguage";
  public static final String SDK_TOKEN_DATA = "sdkTokenData";

  public static final String FORWARD = "forward";
  public static final String PARAMS = "params";
  public static final String LANG = "lang";
  public static final String CUSTOM_TAG = "customTag";
  public static final String VERSION = "version";
  public static final String DEVICE_PLATE = "devicePlate";
  public static final String HIDE_SDK_LOGO = "hideSDKLogo";
  public static final String COUNTRY = "country";

  public static final String ROLE_ID = "roleId";
  /**
   * Snake-case form of ROLE_ID; the two are separate keys.
   */
  public static final String ROLE_ID_SNAKE = "role_id";
  public static final String ROLE_LEVEL = "roleLevel";
  public static final String ROLE_NAME = "roleName";
  /**
   * Has the same value as PLAT, so both constants address the same entry; putting a value under
   * one overwrites a value put under the other.
   */
  public static final String PLAT_ALT = "plat";
  public static final String SERVER_ID = "serverId";

  public static final String PRODUCT_ID = "productId";
  public static final String API_LEVEL = "apiLevel";
  public static final String LANGUAGE = "language";
  public static final String SKIN_BRAND = "skinBrand";
  public static final String APPS = "apps";

  public static final String CP_PRODUCT_ID = "cpProductId";
  public static final String CP_ORDER_ID = "cpOrderId";
  public static final String TAG_CURRENCY = "tagCurrency";
  public static final String TAG_MONEY = "tagMoney";
  public static final String PRODUCT_DESC = "productDesc";

  public static final String DOMAIN = "domain";

  /**
   * Snake case, unlike most keys in this group.
   */
  public static final String IF_BACK = "if_back";

  public static final String DEVICE = "device";
  public static final String PACKAGE_NAME = "packageName";
  public static final String ORIGIN = "origin";
  public static final String PACKAGE_VERSION = "packageVersion";
  public static final String REMARK = "remark";
  public static final String INCLUDE_NAME = "includeName";
  /**
   * Snake case, unlike the camel-case keys around it.
   */
  public static final String PURCHASE_INFO = "purchase_info";
}
