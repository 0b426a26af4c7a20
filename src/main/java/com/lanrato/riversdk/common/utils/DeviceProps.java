/*
 * Static readers of build constants, the locale, network interfaces, the battery broadcast and the
 * ADB setting. No state is kept between calls, so each value is read fresh.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts of the device: ids, model, system, language and battery.
 */
public class DeviceProps {

    private static final String NO_MAC = "02:00:00:00:00:00";

    /** An id made from the build's names: the same on every start of one device model and build. */
    public static String getDeviceId() {
        // Joins the build names without separators. nameUUIDFromBytes hashes the result into a
        // name-based UUID, so two devices of the same model and build get the same id.
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** The wlan0 hardware address, or the one the system gives apps when it hides it. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only wlan0 is used, matched case-insensitively. Other interfaces are skipped
                // even when they have an address.
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // %02X prints a byte unsigned, so bytes 0x0A and -1 give "0A:FF". The
                        // colon goes before every byte but the first.
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // Also returned when there is no wlan0, when its address is null, or when listing fails.
        return NO_MAC;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getLanguageTag() {
        // Gives a tag such as "en-US". getCountry gives "" for a locale without a country.
        return Locale.getDefault().toLanguageTag();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** The battery level in percent, as text; "" when unknown. */
    public static String getBatteryLevel(Context context) {
        // A null receiver only returns the last sticky battery broadcast. Nothing is registered,
        // so nothing needs unregistering.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 on scale 50 gives "90". A missing level or scale gives "".
        return level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
    }

    public static boolean isAdbEnabled(Context context) {
        // A missing setting counts as disabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
