/*
 * Assembles the query parameters and URLs for the SDK's web pages from the device, config and
 * logged-in user singletons. Every builder starts from buildPublicParams, a new bundle of shared
 * device, game, user and role fields. It then adds page-specific keys such as "url", a time stamp
 * and an encrypted token or sign. buildBundle picks the builder by web type, and
 * buildUrlWithParams or buildSessionWebUrl turn that bundle into a final URL string. Many pages
 * are reached through the direct-login URL, which carries the real page URL in "forward" along
 * with a token made from the login account, the same time stamp and the configured PASSPORTKEY.
 */
package com.lanrato.riversdk.webview

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil

object WebParamsBuilder {
    const val TAG = "GM99WebParamsWrapper"

    /**
     * The chosen builder must have stored the target under "url". It is read and then removed, so
     * it is not sent again as a parameter, and the remaining entries are appended to it. For types
     * that fall to the else branch the bundle is empty and url is null.
     */
    fun buildUrlWithParams(webType: WebViewUtil.WebType, bundle: Bundle?): String {
        val params = buildBundle(webType, bundle)
        val url = params.getString("url")
        params.remove("url")
        return WebViewUtil.appendBundleParams(url, params)
    }

    /**
     * Maps a web type to its builder. FLOATVIEW_MENU, NOTIFICATION_FUNCTION and CUSTOM cast ext to
     * a non-null Bundle, so callers must pass one for those types or the cast throws. RECHARGE and
     * ANNOUNCEMENT accept a null ext, and the other types do not read it.
     */
    fun buildBundle(webType: WebViewUtil.WebType, ext: Bundle?): Bundle {
        return when (webType) {
            WebViewUtil.WebType.FAQ -> buildFaqParams()
            WebViewUtil.WebType.RECHARGE -> buildRechargeParams(ext)
            WebViewUtil.WebType.UPDATE -> buildUpdateParams()
            WebViewUtil.WebType.ACCOUNT -> {
                // The open event is tracked every time the account bundle is built, including when
                // buildSessionWebUrl builds it only to make a forward URL.
                RiverDataMonitor.getInstance().trackUserCenter("open")
                buildAccountParams()
            }

            WebViewUtil.WebType.AUTOCHAT -> buildAutoChatParams()
            WebViewUtil.WebType.FIND_PWD -> buildFindPasswordParams()
            WebViewUtil.WebType.CHATVIP -> buildDomainParams("4")
            WebViewUtil.WebType.ANNOUNCEMENT -> buildFloatViewNoticeParams(ext)
            WebViewUtil.WebType.FLOATVIEW_MENU -> buildGameSessionParams(ext as Bundle)
            WebViewUtil.WebType.NOTIFICATION_FUNCTION -> buildNotificationParams(ext as Bundle)
            WebViewUtil.WebType.CUSTOM -> buildCustomParams(ext as Bundle)
            else -> Bundle()
        }
    }

    /**
     * The caller's "url" becomes the target, so a bundle without it yields a null url entry.
     */
    fun buildCustomParams(bundle: Bundle): Bundle {
        return createBaseParams().apply {
            putString("url", bundle.getString("url"))
            // sdkTokenData is the package name followed directly by kfChatPath, with no separator.
            val sdkToken = SDKInformation.instance.packageName + ServerUrls.kfChatPath
            putString("sdkTokenData", sdkToken)
        }
    }

    /**
     * Appends the public parameters plus a new time stamp to url. When needLogin is true, that
     * whole URL becomes the forward target of a direct-login URL built by buildSessionForwardUrl,
     * which reads its own time stamp.
     */
    fun buildLoginUrl(url: String, needLogin: Boolean): String {
        val base = createBaseParams().apply {
            val timeStamp = ActivityUtils.getTimeStamp()
            putString("timeStamp", timeStamp)
        }
        var loginUrl = WebViewUtil.appendBundleParams(url, base)
        if (needLogin) {
            loginUrl = buildSessionForwardUrl(loginUrl)
        }
        return loginUrl
    }

    fun buildLoggedInUrl(url: String): String = buildLoginUrl(url, true)

    /**
     * Builds the page for webType as a full URL with buildUrlFromBundle and nests it as "forward"
     * inside a direct-login URL. One time stamp is shared by the nested page, the token and the
     * outer URL, and it replaces any timeStamp the page builder set itself.
     */
    fun buildSessionWebUrl(webType: WebViewUtil.WebType, ext: Bundle?): String {
        val dirArgs = createBaseParams()
        val userId = dirArgs.getString("loginAccount")
        val timeStamp = ActivityUtils.getTimeStamp()
        val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
        val forward = buildBundle(webType, ext).apply {
            putString("timeStamp", timeStamp)
        }.let { WebViewUtil.buildUrlFromBundle(it) }
        // The token input is the plain concatenation of account, time stamp and key. For example,
        // account "acc", time stamp "123" and key K give "acc123K", and a missing account appears
        // as the text "null".
        val token = EncryptUtils.encrypt("${userId}$timeStamp$passportKey")
        dirArgs.apply {
            putString("loginName", userId)
            putString("token", token)
            putString("version", WebViewUtil.getApiFlag())
            putString("forward", forward)
            putString("timeStamp", timeStamp)
        }
        return WebViewUtil.appendBundleParams(ServerUrls.dirLoginUrl, dirArgs)
    }

    /**
     * Signs the direct login with uid, login token, GAMECODE, time stamp and SECRETKEY,
     * concatenated in that order. forward is left out when forwardUrl is empty. Unlike the other
     * builders, the target is passed as "url" inside a RequestEntity that goes to
     * WebViewUtil.buildUrl.
     */
    fun buildDirLoginUrl(forwardUrl: String): String {
        val gameCode = SDKInformation.instance.configMap.getStringData("GAMECODE")
        val pcSecret = SDKInformation.instance.configMap.getStringData("SECRETKEY")
        val timeStamp = ActivityUtils.getTimeStamp()
        val uid = UserInfoStore.instance.userId
        val token = UserInfoStore.instance.loginToken
        val dirArgs = createBaseParams().apply {
            val sign = EncryptUtils.encrypt("$uid$token$gameCode$timeStamp$pcSecret")
            putString("loginName", UserInfoStore.instance.loginAccount)
            putString("loginToken", token)
            putString("uid", uid)
            putString("sign", sign)
            putString("timeStamp", timeStamp)
            if (StringUtils.isNotEmpty(forwardUrl)) {
                putString("forward", forwardUrl)
            }
        }
        return WebViewUtil.buildUrl(RequestEntity.obtain(dirArgs).apply {
            put("url", ServerUrls.dirLoginUrl)
        })
    }

    /**
     * The forward page is the update URL with the public parameters appended. It is computed
     * before the token keys are added, so they are not part of it. The bundle's "url" is the
     * direct-login URL, so buildUrlWithParams opens direct login and carries the update page in
     * forward.
     */
    fun buildUpdateParams(): Bundle {
        val params = createBaseParams()
        val update = WebViewUtil.appendBundleParams(ServerUrls.updateUrl, params)
        val timeStamp = ActivityUtils.getTimeStamp()
        val loginAccount = UserInfoStore.instance.loginAccount
        val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
        val token = EncryptUtils.encrypt("$loginAccount$timeStamp$passportKey")
        return params.apply {
            putString("url", ServerUrls.dirLoginUrl)
            putString("token", token)
            putString("forward", update)
            putString("timeStamp", timeStamp)
        }
    }

    /**
     * Works like buildUpdateParams, but the forward target is the user center with "params" set to
     * account*gameId*serverId, e.g. "acc*12*3". A null server id appears as "null" in that string.
     */
    fun buildAccountParams(): Bundle {
        val params = createBaseParams()
        val gameId = SDKInformation.instance.configMap.getStringData("PRODUCTID")
        val serverId = UserInfoStore.instance.serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val loginAccount = UserInfoStore.instance.loginAccount
        val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
        val paramString = "$loginAccount*$gameId*$serverId"
        val forwardArgs = createBaseParams().apply {
            putString("params", paramString)
            putString("timeStamp", timeStamp)
        }
        val forward = WebViewUtil.appendBundleParams(ServerUrls.userCenterUrl, forwardArgs)
        val token = EncryptUtils.encrypt("$loginAccount$timeStamp$passportKey")
        return params.apply {
            putString("url", ServerUrls.dirLoginUrl)
            putString("token", token)
            putString("forward", forward)
            putString("loginName", loginAccount)
            putString("timeStamp", timeStamp)
        }
    }

    /**
     * Wraps any forwardUrl in a direct-login URL. The token is computed as in buildSessionWebUrl,
     * from the account read back out of the public parameters.
     */
    fun buildSessionForwardUrl(forwardUrl: String): String {
        val dirArgs = createBaseParams()
        val userId = dirArgs.getString("loginAccount")
        val timeStamp = ActivityUtils.getTimeStamp()
        val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
        val token = EncryptUtils.encrypt("${userId}$timeStamp$passportKey")
        return dirArgs.apply {
            putString("loginName", userId)
            putString("token", token)
            putString("version", WebViewUtil.getApiFlag())
            putString("forward", forwardUrl)
            putString("timeStamp", timeStamp)
        }.let { WebViewUtil.appendBundleParams(ServerUrls.dirLoginUrl, it) }
    }

    /**
     * Returns a new bundle on every call, so callers may add or overwrite keys without affecting
     * each other. The values reflect the singletons at the moment of the call.
     */
    private fun createBaseParams(): Bundle = buildPublicParams(null)

    /**
     * Several values are stored under two names: userName/loginAccount, gameId/game_id,
     * serverId/sid and roleId/role_id. ext is copied in last, so its entries override any public
     * key of the same name, and a null or empty ext adds nothing.
     */
    fun buildPublicParams(ext: Bundle?): Bundle {
        return Bundle(32).apply {
            putString("devicePlate", SDKInformation.instance.deviceId)
            putString("plat", SDKInformation.instance.deviceId)
            putString("plat", SDKInformation.instance.deviceId)
            putString("gameId", SDKInformation.instance.configMap.getStringData("PRODUCTID"))
            putString("packageName", SDKInformation.instance.packageName)
            putString("packageVersion", SDKInformation.instance.appVersion)
            putString("zone", UserInfoStore.instance.appLanguage)
            putString("country", SDKInformation.instance.language)
            putString("userName", UserInfoStore.instance.loginAccount)
            putString("origin", "sdk")
            putString("loginAccount", UserInfoStore.instance.loginAccount)
            putString("sdkToken", "android-app")
            putString("game_id", SDKInformation.instance.configMap.getStringData("PRODUCTID"))
            putString("gameCode", SDKInformation.instance.configMap.getStringData("GAMECODE"))
            putString("userId", UserInfoStore.instance.userId)
            putString("plat", SDKInformation.instance.deviceId)
            putString("serverId", UserInfoStore.instance.serverId)
            putString("sid", UserInfoStore.instance.serverId)
            putString("roleId", UserInfoStore.instance.roleId)
            putString("role_id", UserInfoStore.instance.roleId)
            putString("roleName", UserInfoStore.instance.roleName)
            putString("roleLevel", UserInfoStore.instance.roleLevel)
            putString("language", SDKInformation.instance.languageTag)
            putString("appLanguage", UserInfoStore.instance.appLanguage)
            if (ext != null && ext.size() > 0) {
                putAll(ext)
            }
        }
    }

    fun buildFindPasswordParams(): Bundle {
        return createBaseParams().apply {
            putString("url", ServerUrls.findPwdUrl)
        }
    }

    /**
     * mtimestamp and timeStamp carry the same value. mtoken is derived from that value, the
     * loginAccount read back from this bundle and PASSPORTKEY.
     */
    fun buildFaqParams(): Bundle {
        return createBaseParams().apply {
            putString("url", ServerUrls.faqActionUrl)
            val sdkToken = SDKInformation.instance.packageName + ServerUrls.kfChatPath
            putString("sdkTokenData", sdkToken)
            val userId = getString("loginAccount")
            val timeStamp = ActivityUtils.getTimeStamp()
            val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
            val token = EncryptUtils.encrypt("${userId}$timeStamp$passportKey")
            putString("mtimestamp", timeStamp)
            putString("mtoken", token)
            putString("version", WebViewUtil.getApiFlag())
            putString("timeStamp", timeStamp)
        }
    }

    /**
     * Sets the same keys as buildFaqParams but targets the chat server URL.
     */
    fun buildAutoChatParams(): Bundle {
        return createBaseParams().apply {
            putString("url", ServerUrls.chatServerUrl)
            val sdkToken = SDKInformation.instance.packageName + ServerUrls.kfChatPath
            putString("sdkTokenData", sdkToken)
            val userId = getString("loginAccount")
            val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
            val timeStamp = ActivityUtils.getTimeStamp()
            val token = EncryptUtils.encrypt("${userId}${timeStamp}${passportKey}")
            putString("mtimestamp", timeStamp)
            putString("mtoken", token)
            putString("version", WebViewUtil.getApiFlag())
            putString("timeStamp", timeStamp)
        }
    }

    /**
     * Adds "domain" on top of the chat parameters; buildBundle passes "4" here for CHATVIP.
     */
    fun buildDomainParams(domain: String): Bundle {
        return buildAutoChatParams().apply {
            putString("domain", domain)
        }
    }

    /**
     * The base bundle with the notice URL is combined with RequestEntity.obtain() through
     * mapToBundle.
     */
    fun buildFloatViewNoticeParams(roleParams: Bundle?): Bundle {
        val params = RequestEntity.obtain()
        val baseParams = createBaseParams().apply {
            putString("url", ServerUrls.acUrl)
        }
        return WebViewUtil.mapToBundle(params, baseParams)
    }

    /**
     * The caller's "url" gets the public parameters plus params, cid, scid, sdkTokenData and the
     * time stamp. It then becomes forward inside a direct-login bundle whose token uses the same
     * time stamp.
     */
    fun buildGameSessionParams(bundle: Bundle): Bundle {
        val dirArgs = createBaseParams()
        val gameId = dirArgs.getString("gameId")
        // Defaulting to "" keeps a missing server id out of the param string. For example, account
        // "acc", gameId "12" and no server give "acc*12*". The account has no default, so a
        // missing one shows as "null".
        val serverId = dirArgs.getString("serverId", "")
        val timeStamp = ActivityUtils.getTimeStamp()
        val userId = dirArgs.getString("loginAccount")
        val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
        val paramString = "$userId*$gameId*$serverId"
        val forwardArgs = createBaseParams().apply {
            val sdkTokenData = SDKInformation.instance.packageName + ServerUrls.kfChatPath
            putString("sdkTokenData", sdkTokenData)
            putString("params", paramString)
            putString("cid", "sdk")
            putString("scid", "sdk")
            putString("timeStamp", timeStamp)
        }
        val forward = WebViewUtil.appendBundleParams(bundle.getString("url"), forwardArgs)
        // forward is already a String, so clearing the argument bundle does not change it.
        forwardArgs.clear()
        val token = EncryptUtils.encrypt("${userId}${timeStamp}${passportKey}")
        dirArgs.apply {
            putString("url", ServerUrls.dirLoginUrl)
            putString("token", token)
            putString("forward", forward)
            putString("timeStamp", timeStamp)
        }
        return dirArgs
    }

    /**
     * Identical to buildGameSessionParams, except that a missing login account defaults to "".
     * This gives "*12*3" instead of "null*12*3".
     */
    fun buildNotificationParams(bundle: Bundle): Bundle {
        val dirArgs = createBaseParams()
        val gameId = dirArgs.getString("gameId")
        val serverId = dirArgs.getString("serverId", "")
        val timeStamp = ActivityUtils.getTimeStamp()
        val userId = dirArgs.getString("loginAccount", "")
        val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
        val paramString = "$userId*$gameId*$serverId"
        val forwardArgs = createBaseParams().apply {
            val sdkTokenData = SDKInformation.instance.packageName + ServerUrls.kfChatPath
            putString("sdkTokenData", sdkTokenData)
            putString("params", paramString)
            putString("cid", "sdk")
            putString("scid", "sdk")
            putString("timeStamp", timeStamp)
        }
        val forward = WebViewUtil.appendBundleParams(bundle.getString("url"), forwardArgs)
        forwardArgs.clear()
        val token = EncryptUtils.encrypt("${userId}${timeStamp}${passportKey}")
        dirArgs.apply {
            putString("url", ServerUrls.dirLoginUrl)
            putString("token", token)
            putString("forward", forward)
            putString("timeStamp", timeStamp)
        }
        return dirArgs
    }

    /**
     * A missing ext, a missing entry or an object of another type makes purchaseInfo null, which
     * leaves the public server and role fields in place. Otherwise the purchase values override
     * them.
     */
    fun buildRechargeParams(ext: Bundle?): Bundle {
        val purchaseInfo = ext?.getSerializable("purchase_info") as? PurchaseInfo
        val params = createBaseParams()
        if (purchaseInfo != null) {
            params.apply {
                putString("productId", purchaseInfo.productId)
                putString("serverId", purchaseInfo.serverId)
                putString("roleId", purchaseInfo.roleId)
                putString("roleName", purchaseInfo.roleName)
                putString("roleLevel", purchaseInfo.roleLevel)
                putString("cpOrderId", purchaseInfo.cpOrderId)
                putString("cpProductId", purchaseInfo.cpProductId)
                putString("remark", purchaseInfo.remark)
                putString("tagCurrency", purchaseInfo.tagCurrency)
                putString("tagMoney", purchaseInfo.tagMoney)
                putString("productDesc", purchaseInfo.productDesc)
            }
        }
        params.apply {
            putString("url", ServerUrls.purchaseMobileUrl)
            // The sign reads its values back from this bundle, so it uses the purchase's serverId
            // when one was given. The four values are concatenated without separators.
            val sign = EncryptUtils.encrypt(
                "${getString("gameCode")}" +
                        "${getString("serverId")}" +
                        "${getString("userId")}${getString("timeStamp")}"
            )
            putString("sign", sign)
        }
        return WebViewUtil.mapToBundle(RequestEntity.obtain(), params)
    }

    /**
     * Uses two different user fields: the token is built from loginAccount, while the sign uses
     * userId together with the encrypted PTCODE.
     */
    fun buildIncludePageParams(includeName: String): Bundle {
        return createBaseParams().apply {
            val ptCodeHash = EncryptUtils.encrypt(SDKInformation.instance.configMap.getStringData("PTCODE"))
            val userId = getString("userId")
            val timeStamp = ActivityUtils.getTimeStamp()
            putString("url", ServerUrls.includePageUrl)
            putString("includeName", includeName)
            val loginAccount = getString("loginAccount")
            val passportKey = SDKInformation.instance.configMap.getStringData("PASSPORTKEY")
            val token = EncryptUtils.encrypt("${loginAccount}${timeStamp}${passportKey}")
            putString("mtimestamp", timeStamp)
            putString("mtoken", token)
            putString("version", WebViewUtil.getApiFlag())
            putString("timeStamp", timeStamp)
            // without a user id the sign is built from the code hash and the time stamp only
            putString(
                "sign",
                if (StringUtils.isEmpty(userId)) EncryptUtils.encrypt("$ptCodeHash$timeStamp")
                else EncryptUtils.encrypt("$ptCodeHash$userId$timeStamp")
            )
        }
    }
}
