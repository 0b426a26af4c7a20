/*
 * Stand-in for Firebase's FirebaseApp (Google's Maven only). getInstance fails until
 * initializeApp has run, as the real one does.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    /** The app's context, for the other Firebase stand-ins. */
    public Context getApplicationContext() {
        return context;
    }
}
