/*
 * Reads the version name from the package manager, checks connectivity and VPN interfaces, and
 * validates address text with two patterns. The network type comes from NetworkUtils.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * The app's version and the state of the network.
 */
public class AppInfoUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Checks only the characters (hex digits and colons, with an optional zone such as "%wlan0"),
     * not the count or length of the groups.
     */
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]+(%\\w+)?$");

    /** The versionName of the app, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, or no active network, reads as unavailable.
        return info != null && info.isConnected();
    }

    /** True when a VPN interface (tun or ppp) is up. */
    public static boolean isVpnOn() {
        // Any error while listing the interfaces, including a null list, gives false.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isIpv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isIpv6(String ip) {
        // The colon test rejects plain hex such as "abcd", which the pattern alone would accept.
        return ip != null && ip.contains(":") && IPV6.matcher(ip).matches();
    }
}
