/*
 * Supplies one fixed default host and a two-way table between domain prefixes and numeric function
 * ids. loadHostInfos seeds the API host map and the static host set with getDefaultHost. The map
 * entry uses function id 9, the id getFunctionId gives "mabpassportsdk". getFunctionId and
 * getDomainPrefix translate in opposite directions over the same nine pairs.
 */
package com.lanrato.riversdk.host2

import com.lanrato.riversdk.config.HostManager
import com.lanrato.riversdk.core.callback.ResultCallback4
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import org.json.JSONObject

/**
 * 默认域名配置
 */
class HostConfig : HostManager {

    override fun useBrandHost(function: Int, path: String): Boolean {
        // Returns true for every function and path.
        return true
    }

    override fun loadHostInfos(
        apiHostInfos: MutableMap<String, HostInfo>,
        staticHosts: MutableSet<String>,
    ) {
        // 添加默认域名
        apiHostInfos[getDefaultHost()] = HostInfo(
            9, getDefaultHost()
        )
        // 添加预置域名
        staticHosts.add(getDefaultHost())
    }

    override fun getFunctionId(domainPrefix: String?): Int {
        // A null or unlisted prefix gives -1, and no prefix maps to 3.
        return when (domainPrefix) {
            "passport" -> 1
            "msupport" -> 2
            "mfbapps" -> 4
            "mstore" -> 5
            "events" -> 6
            "eventsapi" -> 7
            "collectdata" -> 8
            "mabpassportsdk" -> 9
            "service" -> 10
            else -> -1
        }
    }

    override fun getDomainPrefix(function: Int): String {
        // Any id outside the nine listed, such as 3 or -1, gives an empty string.
        return when (function) {
            1 -> "passport"
            2 -> "msupport"
            4 -> "mfbapps"
            5 -> "mstore"
            6 -> "events"
            7 -> "eventsapi"
            8 -> "collectdata"
            9 -> "mabpassportsdk"
            10 -> "service"
            else -> ""
        }
    }

    override fun getDomainPrefixes(): List<String> {
        // The order is mabpassportsdk, eventsapi, mstore.
        return listOf(
            getDomainPrefix(9),
            getDomainPrefix(7),
            getDomainPrefix(5),
        )
    }

    override fun getDefaultSld(): String {
        return "gameportal"
    }

    override fun getDefaultTld(): String {
        return "example"
    }

    override fun getDefaultHost(): String {
        // Written as a literal, so it does not follow changes to getDefaultSld or getDefaultTld.
        return "gameportal.example"
    }

    override fun getUpgradeParams(): String {
        return "YOUR_UPGRADE_KEY"
    }

    override fun requestHostUpgrade(sld: String?, callback: ResultCallback4<JSONObject?>) {

    }

}
