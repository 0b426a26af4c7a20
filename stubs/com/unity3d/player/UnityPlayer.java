/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt). There is no engine here:
 * it holds the activity that hosts the game, as Unity's own static does, and prints and keeps the
 * messages that the Java side sends to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static Activity currentActivity;

    /** "gameObject.method(message)" of every message sent, in order. */
    public static final List<String> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(gameObject + "." + method + "(" + message + ")");
        System.out.println("[unity] " + gameObject + "." + method + "(" + message + ")");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
