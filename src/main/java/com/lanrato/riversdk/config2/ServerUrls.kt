/*
 * Turns the SDK's server paths into full URLs by asking HostDRManager for each one on every
 * property read, passing an integer that picks which domain the path is joined to. Nothing is
 * cached, so a read after HostDRManager changes its domain yields the new host. Getters sharing a
 * number share that domain; for example the login, register and binding calls all pass 9, and the
 * purchase calls pass 5. A few values skip getUrl and return fixed strings, and public constants
 * expose name and host fragments to other code.
 */
package com.lanrato.riversdk.config2

import com.lanrato.riversdk.config.HostDRManager

object ServerUrls {
  // Kotlin callers also reach the object as ServerUrls.instance.
  val instance: ServerUrls
    get() = this
  // The first argument of getUrl selects the domain function the path is resolved against.
  val safetyCertUrl: String
    get() = HostDRManager.getInstance().getUrl(10, SAFETY_CERT)
  /**
   * Domain 7 also serves sdkInitUrl, enterServerUrl, riverSdkExecuteUrl and the game_message
   * getters.
   */
  val checkTcaUrl: String
    get() = HostDRManager.getInstance().getUrl(7, CHECK_TCA)
  val isMobileOpen2Url: String
    get() = HostDRManager.getInstance().getUrl(5, ISMOBILEOPEN2)
  val purchaseMobileUrl: String
    get() = HostDRManager.getInstance().getUrl(5, PURCHASE_MOBILE)
  val checkBindUrl: String
    get() = HostDRManager.getInstance().getUrl(9, CHECK_BIND)
  /**
   * Domain 1 also serves updateUrl, dirLoginUrl, findPwdUrl and includePageUrl, all under center/,
   * bind/ or login/ paths.
   */
  val userCenterUrl: String
    get() = HostDRManager.getInstance().getUrl(1, USER_CENTER)
  val privacyUrl: String
    get() = HostDRManager.getInstance().getUrl(10, PRIVACY)
  val termsOfUseUrl: String
    get() = HostDRManager.getInstance().getUrl(2, USER_SERVICE)
  val updateUrl: String
    get() = HostDRManager.getInstance().getUrl(1, UPDATE_URL)
  val configInfoUrl: String
    get() = HostDRManager.getInstance().getUrl(9, CONFIG_INFO)
  val enterServerUrl: String
    get() = HostDRManager.getInstance().getUrl(7, "sdkInit/enterServer")
  val sdkInitUrl: String
    get() = HostDRManager.getInstance().getUrl(7, "sdkInit")
  val checkVersionUrl: String
    get() = HostDRManager.getInstance().getUrl(9, CHECK_VERSION)
  /**
   * This getter and chatServerUrl return constants directly, so they do not follow domain changes
   * in HostDRManager.
   */
  val kfChatPath: String
    get() = KF_CHAT_PATH
  val chatServerUrl: String
    get() = CHAT_SERVER_URL
  val collectDataUrl: String
    get() = HostDRManager.getInstance().getUrl(8, COLLECT_DATA)
  val customerUrl: String
    get() = HostDRManager.getInstance().getUrl(9, CUSTOMER_URL)
  /**
   * Not the same endpoint as directLoginUrl: DIRLOGIN goes to domain 1 with a login/ prefix,
   * DIRECT_LOGIN to domain 9.
   */
  val dirLoginUrl: String
    get() = HostDRManager.getInstance().getUrl(1, DIRLOGIN)
  val faqActionUrl: String
    get() = HostDRManager.getInstance().getUrl(2, FAQ_ACTION)
  val facebookLoginUrl: String
    get() = HostDRManager.getInstance().getUrl(9, FACEBOOK_LOGIN)
  val findPwdUrl: String
    get() = HostDRManager.getInstance().getUrl(1, FIND_PWD)
  /**
   * Uses domain 6, which no other getter here passes.
   */
  val acUrl: String
    get() = HostDRManager.getInstance().getUrl(6, "sdk")
  // The page that embeds a named sub-page of the user centre.
  val includePageUrl: String
    get() = HostDRManager.getInstance().getUrl(1, INCLUDE_PAGE)
  val riverSdkExecuteUrl: String
    get() = HostDRManager.getInstance().getUrl(7, RIVER_SDK_EXECUTE)
  val sendGoodsUrl: String
    get() = HostDRManager.getInstance().getUrl(5, SEND_GOODS)
  val purchaseGooglePlayUrl: String
    get() = HostDRManager.getInstance().getUrl(5, PURCHASE_GOOGLEPLAY)
  val directLoginUrl: String
    get() = HostDRManager.getInstance().getUrl(9, DIRECT_LOGIN)
  val huaweiDeliverUrl: String
    get() = HostDRManager.getInstance().getUrl(5, HUAWEI_DELIVER)
  val huaweiLoginUrl: String
    get() = HostDRManager.getInstance().getUrl(9, HUAWEI_LOGIN)
  val huaweiSubmitUrl: String
    get() = HostDRManager.getInstance().getUrl(5, HUAWEI_SUBMIT)
  val installInfoUrl: String
    get() = HostDRManager.getInstance().getUrl(9, INSTALL_INFO)
  val loginUrl: String
    get() = HostDRManager.getInstance().getUrl(9, LOGIN)
  val registerUrl: String
    get() = HostDRManager.getInstance().getUrl(9, REGISTER)
  val createCharacterUrl: String
    get() = HostDRManager.getInstance().getUrl(9, CREATE_CHARACTER)
  val collectTokenUrl: String
    get() = HostDRManager.getInstance().getUrl(7, COLLECT_TOKEN)
  val openTimesUrl: String
    get() = HostDRManager.getInstance().getUrl(7, OPEN_TIMES)
  val addServerUrl: String
    get() = HostDRManager.getInstance().getUrl(9, ADD_SERVER)

  /**
   * Public name and host fragments, readable outside this object. The private constants below are
   * paths handed to getUrl.
   */
  const val brandName = "gm99"
  const val mfbApps = "mfbapps"
  const val passport = "passport"
  const val passportSdk = "mabpassportsdk"

  const val store = "mstore"

  const val support = "msupport"

  const val eventsApi = "eventsapi"
  const val service = "service"
  const val events = "events"
  /**
   * collectDataHost is a name fragment only; collectDataUrl builds its URL through getUrl with
   * domain 8 instead.
   */
  const val collectDataHost = "collectdata"
  /**
   * Paths carry no leading slash; joining them to the domain is left to getUrl.
   */
  private const val INSTALL_INFO = "installInfo"
  private const val REGISTER = "register"
  private const val LOGIN = "login"
  private const val DIRECT_LOGIN = "direct_login"
  private const val DIRLOGIN = "login/dirLogin"
  private const val FACEBOOK_LOGIN = "facebook"
  private const val HUAWEI_LOGIN = "hw_login"
  private const val ADD_SERVER = "addServer"
  private const val CREATE_CHARACTER = "create_character"
  private const val SDK_EXECUTE = "sdk/execute"
  private const val USER_SERVICE = "About/termsofuse"
  /**
   * Same string as SAFETY_CERT, and both go to domain 10, so privacyUrl and safetyCertUrl give the
   * same URL.
   */
  private const val PRIVACY = "about/privacypolicy.html"
  private const val FIND_PWD = "center/m_forgot_pwd"
  private const val UPDATE_URL = "bind/view"
  private const val USER_CENTER = "center/mobile"
  private const val INCLUDE_PAGE = "center/include"
  private const val FAQ_ACTION = "SupportOrder/create"
  /**
   * Unlike the other paths this one names a .do resource, resolved against domain 9.
   */
  private const val CUSTOMER_URL = "toService.do"
  private const val PURCHASE_MOBILE = "mobile"
  private const val PURCHASE_GOOGLEPLAY = "google_play/submit"
  /**
   * Shares the google_play segment and domain 5 with PURCHASE_GOOGLEPLAY, differing only in the
   * last segment; the hms pair below follows the same submit and callback pattern.
   */
  private const val SEND_GOODS = "google_play/callback"
  private const val HUAWEI_SUBMIT = "hms/submit"
  private const val HUAWEI_DELIVER = "hms/callback"
  /**
   * A complete URL with scheme and host, unlike the relative paths resolved through getUrl.
   */
  private const val CHAT_SERVER_URL = "http://mchatkf.support.example/v2/"
  /**
   * Starts with a slash, unlike the getUrl paths.
   */
  private const val KF_CHAT_PATH = "/http/www.support.example/kfchat"
  private const val ISMOBILEOPEN = "ismobileopen"
  private const val ISMOBILEOPEN2 = "isMobileOpen2"
  private const val CHECK_BIND = "check_bind"
  /**
   * CHECK_VERSION and CONFIG_INFO share the startup_login_ prefix and both resolve against domain
   * 9.
   */
  private const val CHECK_VERSION = "startup_login_cv"
  private const val CONFIG_INFO = "startup_login_ci"
  private const val RIVER_SDK_EXECUTE = "river_sdk/execute"
  /**
   * A .gif path under domain 8, read through collectDataUrl.
   */
  private const val COLLECT_DATA = "ps.gif"
  private const val RESERVED_CODE_11 = 11
  private const val RESERVED_CODE_12 = 12
  private const val RESERVED_CODE_13 = 13
  private const val RESERVED_CODE_14 = 14
  private const val RESERVED_CODE_15 = 15
  private const val RESERVED_CODE_16 = 16
  private const val RESERVED_CODE_17 = 17
  private const val COLLECT_TOKEN = "game_message/collect_token"
  private const val OPEN_TIMES = "game_message/open_times"
  private const val SAFETY_CERT = "about/privacypolicy.html"
  /**
   * Resolved against domain 7, giving the same sdkInit/ prefix as enterServerUrl.
   */
  private const val CHECK_TCA = "sdkInit/checkTca"
}
