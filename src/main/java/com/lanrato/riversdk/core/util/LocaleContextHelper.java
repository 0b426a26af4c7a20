package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The SDK's language. The game picks it by code (1 to 8 in the table below; any other code means
 * the device's language), and every context that the SDK wraps shows in it.
 */
public class LocaleContextHelper {

    private static final Locale[] LOCALES = {
            null,
            Locale.TRADITIONAL_CHINESE,
            Locale.ENGLISH,
            Locale.SIMPLIFIED_CHINESE,
            Locale.KOREAN,
            Locale.JAPANESE,
            new Locale("th"),
            new Locale("vi"),
            new Locale("in")
    };

    private static Locale sLocale;

    private static Locale localeOf(int code) {
        return code > 0 && code < LOCALES.length ? LOCALES[code] : Locale.getDefault();
    }

    /** A copy of the context's configuration with the language of this code. */
    public static Configuration getConfiguration(Context context, int code) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(localeOf(code));
        return configuration;
    }

    public static Configuration getConfiguration(Context context, String code) {
        return getConfiguration(context, parse(code));
    }

    /** Makes the language the SDK's, from its language and its full name ("zh_TW", "en-US"). */
    public static void applyLocale(String language, String tag) {
        String[] parts = tag == null ? new String[0] : tag.split("[-_]");
        sLocale = parts.length > 1 && parts[0].equals(language) ? new Locale(language, parts[1]) : new Locale(language);
    }

    /** The context showing in the SDK's language; the context itself while none is set. */
    public static Context wrap(Context context) {
        if (sLocale == null || context == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(sLocale);
        return context.createConfigurationContext(configuration);
    }

    private static int parse(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
