/*
 * Stand-in for the support library's MultiDex. On Android 5 and later the runtime loads every dex
 * file itself, so install has nothing to do, as in the real library there.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
