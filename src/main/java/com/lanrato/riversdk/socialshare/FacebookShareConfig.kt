/*
 * Share settings that mark Facebook as the only supported social type. They take the host from
 * HostDRManager's base URL 4 and use a fixed secret key, the same values that
 * SocialShareManager.openFacebookShare puts in its request bundle.
 */
package com.lanrato.riversdk.socialshare

import com.lanrato.riversdk.config.HostDRManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.share.ShareConfig

class FacebookShareConfig : ShareConfig {
    override fun getAppHost(): String =
        HostDRManager.getInstance().getBaseUrl(4)

    override fun getSecretKey(): String =
        "YOUR_FB_SOCIAL_SECRET_KEY"

    override fun isSupported(socialType: SocialType): Boolean {
        return when (socialType) {
            SocialType.FACEBOOK_TYPE -> true
            else -> false
        }
    }
}
