/*
 * Supplies the secret key and app host, and says which social types are supported.
 */
package com.lanrato.riversdk.share;

import com.lanrato.riversdk.core.share.SocialType;

public interface ShareConfig {

    String getSecretKey();

    boolean isSupported(SocialType type);

    String getAppHost();
}
