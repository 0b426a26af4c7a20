package com.lanrato.riversdk.support;

/**
 * Parts of a host name.
 */
public class DomainUtils {

    /** The last two labels of a host ("passport.example.com" gives "example.com"); a shorter host as it is. */
    public static String getSld(String host) {
        if (host == null) {
            return null;
        }
        int last = host.lastIndexOf('.');
        int second = last <= 0 ? -1 : host.lastIndexOf('.', last - 1);
        return second < 0 ? host : host.substring(second + 1);
    }
}
