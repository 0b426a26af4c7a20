/*
 * String keys for share messages: a template, its arguments, a warning text and a resource URL.
 */
package com.lanrato.riversdk.content;

public class ShareMessageKeys {
    public static final String TEMPLATE_MSG = "TEMPLATEMSG";
    public static final String ARGUMENT_MSG = "ARGUMENTMSG";
    public static final String WARNING_MSG = "WARNINGMSG";
    public static final String RESOURCE_URL = "RESOURCE_URL";
}
