package com.lanrato.riversdk.core.share;

/**
 * The social apps that the SDK shares and invites to.
 */
public enum SocialType {
    FACEBOOK_TYPE,
    MESSENGER_TYPE
}
