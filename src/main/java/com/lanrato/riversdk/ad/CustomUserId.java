/*
 * Generates a random UUID once, stores it in private shared preferences and caches it in a static
 * field, so every instance and every later launch returns the same value until the stored
 * preferences are cleared.
 */
package com.lanrato.riversdk.ad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CustomUserId {


    protected static final String KEY_CUSTOM_USER_ID = "customUserId";

    /**
     * shared preferences file name
     */
    public static final String SETTINGS_FILE = "atlassdk_setting_file";

    protected static UUID userId;

    public CustomUserId(Context context) {
        // Locking on the class makes the first load or creation happen only once, even with
        // concurrent constructors.
        synchronized (CustomUserId.class) {
            if (userId == null) {
                SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
                String val = prefs.getString(KEY_CUSTOM_USER_ID, null);

                if (val != null) {
                    // A stored value that is not a valid UUID makes fromString throw
                    // IllegalArgumentException.
                    userId = UUID.fromString(val);
                } else {
                    userId = UUID.randomUUID();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(KEY_CUSTOM_USER_ID, userId.toString());
                    // commit writes synchronously, so the id is saved before the constructor
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    public UUID getUserId() {
        return userId;
    }
}
