/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt). There is no engine here:
 * it holds the activity that hosts the game, as Unity's own static does, and prints the messages
 * that the Java side sends to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[unity] " + gameObject + "." + method + "(" + message + ")");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
